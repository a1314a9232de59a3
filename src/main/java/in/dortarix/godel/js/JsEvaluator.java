/*
 * Runs scripts in an off-screen WebView it owns and turns evaluateJavascript's JSON-encoded
 * results into plain text for JsEvalCallback. evaluateFunction appends a call to the named
 * function after the code, so the callback receives that call's value.
 */
package in.dortarix.godel.js;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import in.dortarix.godel.js.api.JsEvalCallback;
import in.dortarix.godel.js.api.JsEvaluatorBase;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Evaluates JavaScript in a hidden WebView. Create and call it on the main thread.
 */
public class JsEvaluator implements JsEvaluatorBase {
    private final WebView webView;

    public JsEvaluator(Context context) {
        webView = new WebView(context);
        // A WebView starts with JavaScript disabled, so scripts would not run without this
        // setting.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void evaluate(String js, final JsEvalCallback callback) {
        webView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // evaluateJavascript delivers the value on the main thread, so the callback runs
                // there too.
                callback.onResult(toText(value));
            }
        });
    }

    @Override
    public void evaluateFunction(String jsCode, JsEvalCallback callback, String functionName) {
        // Example: code defining function f that returns 1, with the name f, is evaluated as that
        // code, a semicolon, a newline and f();, and the callback receives the text 1.
        evaluate(jsCode + ";\n" + functionName + "();", callback);
    }

    // evaluateJavascript reports the result as JSON: a string comes quoted, no value as null
    private static String toText(String json) {
        // A Java null and a JSON null both become undefined, so a script returning null looks the
        // same as one returning nothing.
        if (json == null || json.equals("null")) {
            return "undefined";
        }
        try {
            // Wrapping the quoted JSON string in a one-element array lets JSONArray undo its
            // escapes, so "hi" comes back as hi. Numbers, booleans and objects keep their JSON
            // text.
            return json.startsWith("\"") ? new JSONArray("[" + json + "]").getString(0) : json;
        } catch (JSONException e) {
            return json;
        }
    }
}
