/*
 * Static slots written by Payments; each holds the last value set, and null before any.
 */
package in.dortarix.a;

/**
 * End-URL patterns and the listener told of loaded and matched URLs, set by Payments.
 */
public class RedirectConfig {
    public static RedirectListener redirectListener;
    public static String[] redirectPatterns;
}
