/*
 * Record of a caught throwable and a description of it. The timestamp is taken when this object is
 * built, not when the throwable was thrown.
 */
package in.dortarix.godel.a;

import java.util.Date;

public class ExceptionInfo {
    private final Date timestamp = new Date();
    private final Throwable throwable;
    private final String description;

    public ExceptionInfo(Throwable throwable, String description) {
        this.throwable = throwable;
        this.description = description;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public String getDescription() {
        return description;
    }
}
