/*
 * Maps md.toast's millisecond duration onto Android's two toast lengths: 2000 or less (the default
 * 0 included) is short, and 2500 is long.
 */
package com.pelronor.hybird.md.engine.ui;

import android.widget.Toast;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.UIToastParam;

/**
 * The toast of md.toast, shown on the application context.
 */
public class ToastUtil {

    public static void show(UIToastParam param) {
        if (param == null) param = new UIToastParam();
        Toast.makeText(MDApplication.getContext(), param.msg, param.duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
