/*
 * Mutable holder that the merchant fills through setters before Payments.start stores it in a
 * static field. The browser fragment reads clientId when it is created and sends postData as the
 * body of its first request.
 */
package in.dortarix.a;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Map;

/**
 * Payment request handed to Payments: ids, amount, display text, extras, branding and the data posted
 * to the gateway's first page.
 */
public class PaymentRequest {
    private String clientId;
    private String merchantId;
    private String orderId;
    private String transactionId;
    private String amount;
    private String displayNote;
    /**
     * Sent as UTF-8 bytes exactly as given, so it must already be form-encoded. It must not be
     * null once the browser starts, or loadFirstPage throws.
     */
    private String postData;
    /**
     * Stores the caller's map itself, so later changes the caller makes to it show here.
     */
    private Map<String, String> extras;
    private Drawable icon;
    private ColorDrawable actionBarColor;

    /**
     * The browser passes this to ConfigManager and AnalyticsTracker when it is created, so set it
     * before Payments.start.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDisplayNote(String displayNote) {
        this.displayNote = displayNote;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setActionBarColor(ColorDrawable actionBarColor) {
        this.actionBarColor = actionBarColor;
    }

    public String getClientId() {
        return clientId;
    }

    public String getPostData() {
        return postData;
    }
}
