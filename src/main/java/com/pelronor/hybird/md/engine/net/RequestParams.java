/*
 * Collects what one request sends in three maps that keep insertion order and that AbstractRequest
 * reads directly: form values, files keyed by field name, and headers. Putting a value or header
 * under an existing key replaces it, while putFile appends, so one field may carry several files.
 * encode() turns the values into a form POST body or a GET query.
 */
package com.pelronor.hybird.md.engine.net;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a request sends: values as form fields (in the query for GET), files as a multipart body,
 * headers as headers.
 */
public class RequestParams {
    final Map<String, String> values = new LinkedHashMap<String, String>();
    final Map<String, List<String>> files = new LinkedHashMap<String, List<String>>();
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * An fs:// path is the file under the app's files folder.
     */
    public void putFile(String key, String path) {
        List<String> paths = files.get(key);
        if (paths == null) {
            paths = new ArrayList<String>();
            files.put(key, paths);
        }
        // Paths are stored already resolved through MDModlueUtil.getRealFsPath, so the multipart
        // writer opens them as plain file paths.
        paths.add(MDModlueUtil.getRealFsPath(path, MDApplication.getContext()));
    }

    public void putFiles(Map<String, Set<String>> fileMap) {
        for (Map.Entry<String, Set<String>> entry : fileMap.entrySet()) {
            for (String path : entry.getValue()) {
                putFile(entry.getKey(), path);
            }
        }
    }

    public void putHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * The values as application/x-www-form-urlencoded text.
     */
    String encode() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are both UTF-8 percent-encoded, with spaces as '+': q="a b", n="1&2"
            // gives q=a+b&n=1%262.
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
