/*
 * Holds one script and one MDWebview, and runs the script through JsBridge.evaluate when run, so
 * it can be posted or delayed.
 */
package com.pelronor.hybird.md.engine.webview;

class EvaluateTask implements Runnable {
    private final String script;
    private final MDWebview webview;

    EvaluateTask(MDWebview webview, String script) {
        this.webview = webview;
        this.script = script;
    }

    @Override
    public void run() {
        JsBridge.evaluate(webview, script);
    }
}
