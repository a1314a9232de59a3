/*
 * Fields are package-private, and the timestamp is set when the object is created.
 */
package in.dortarix.godel.a;

import java.util.Date;

public class ScreenView {
    Date timestamp = new Date();
    String title;
    String uri;
    String url;
}
