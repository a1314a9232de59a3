/*
 * Receives the result of one script evaluation.
 */
package in.dortarix.godel.js.api;

public interface JsEvalCallback {
    /** The script's result as text: a string result unquoted, "undefined" when there is none. */
    void onResult(String value);
}
