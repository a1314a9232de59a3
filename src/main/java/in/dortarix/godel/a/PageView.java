/*
 * Holds one page load for AnalyticsTracker.trackPageView. A single static page id counter is
 * shared by all page views and also stamped on the tracker's other record types.
 */
package in.dortarix.godel.a;

import java.util.Date;

public class PageView {
    /**
     * Not synchronized. toString prints the counter's current value, not its value when this view
     * was made.
     */
    public static int pageId = 0;
    Date timestamp = new Date();

    String url;
    String title;
    String loadTime;
    int statusCode;
    long pageLoadStart;
    long pageLoadEnd;


    public static void incrementPageId(){
        pageId ++;
    }

    @Override
    public String toString() {
        return "PageView{" +
                "at=" + timestamp +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", loadTime='" + loadTime + '\'' +
                ", statusCode=" + statusCode +
                ", pageLoadStart=" + pageLoadStart +
                ", pageLoadEnd=" + pageLoadEnd +
                ", pageId=" + pageId +
                '}';
    }
}
