/*
 * Evaluation contract that JsEvaluator implements; results arrive through JsEvalCallback rather
 * than as return values.
 */
package in.dortarix.godel.js.api;

public interface JsEvaluatorBase {
    void evaluate(String js, JsEvalCallback callback);

    /** Runs jsCode, then calls its function functionName() and reports that call's result. */
    void evaluateFunction(String jsCode, JsEvalCallback callback, String functionName);
}
