/*
 * Mutable event record built with chained setters. Its time is taken at construction, and category
 * and action can be given as free strings or as enum constants, which map to fixed lowercase
 * strings read by AnalyticsTracker.trackEvent.
 */
package in.dortarix.godel.a;

import java.util.Date;

public class Event {
    /**
     * Captured when the object is made, not when it is tracked.
     */
    Date timestamp = new Date();

    String category;
    String action;
    String label;
    String value;

    public Event setCategory(String category) {
        this.category = category;
        return this;
    }

    /**
     * Reads the enum's private value field directly, which the enclosing class is allowed to do.
     */
    public Event setCategory(Category category) {
        this.category = category.value;
        return this;
    }

    public Event setAction(String action) {
        this.action = action;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public Event setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getValue() {
        return value;
    }

    public Event setValue(String value) {
        this.value = value;
        return this;
    }

    /**
     * Stores the action's string form; INFO becomes "info".
     */
    public Event setAction(Action action) {
        setAction(action.getValue());
        return this;
    }

    public enum Category {
        UI("ui"), GODEL("godel"), ACS("acs"), CONFIG("config"), UBER("uber");

        private final String value;
        Category(String value) {
            this.value = value;
        }
    }

    public enum Action {
        CLICK("click"), ASYNC("async"), PREFERENCES("prefs"), CHECK("check"), WEBLAB("weblab"), FALLBACK("fallback"), ERROR("error"), INFO("info"), OTHER("other");
        private final String value;

        public String getValue() {
            return value;
        }

        Action(String value) {
            this.value = value;
        }
    }

}
