package com.pelronor.hybird.md.engine.util;

import android.content.Context;

import com.pelronor.hybird.md.engine.entity.ConfigInfo;
import com.pelronor.hybird.md.engine.log.LogConfig;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads assets/config.json.
 */
public class AppConfigLoader {
    public static final String CONFIG_FILE = "config.json";

    /**
     * Returns null when the file is missing or is not valid JSON.
     */
    public static ConfigInfo load(Context context) {
        Reader reader = null;
        try {
            reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8");
            return MDGsonUtil.getInstance().fromJson(reader, ConfigInfo.class);
        } catch (Exception e) {
            LogConfig.log("读取config.json配置文件出错: " + e);
            return null;
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
            }
        }
    }
}
