package in.dortarix.a;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Map;

/**
 * Payment request handed to c_2: ids, amount, display text, extras, branding and the data posted
 * to the gateway's first page.
 */
public class b_2 {
    private String clientId;
    private String merchantId;
    private String orderId;
    private String transactionId;
    private String amount;
    private String displayNote;
    private String postData;
    private Map<String, String> extras;
    private Drawable icon;
    private ColorDrawable actionBarColor;

    public void d(String clientId) {
        this.clientId = clientId;
    }

    public void c(String merchantId) {
        this.merchantId = merchantId;
    }

    public void f(String orderId) {
        this.orderId = orderId;
    }

    public void e(String transactionId) {
        this.transactionId = transactionId;
    }

    public void h(String amount) {
        this.amount = amount;
    }

    public void g(String displayNote) {
        this.displayNote = displayNote;
    }

    public void b(String postData) {
        this.postData = postData;
    }

    public void a(Map<String, String> extras) {
        this.extras = extras;
    }

    public void a(Drawable icon) {
        this.icon = icon;
    }

    public void a(ColorDrawable actionBarColor) {
        this.actionBarColor = actionBarColor;
    }

    public String getClientId() {
        return clientId;
    }

    public String getPostData() {
        return postData;
    }
}
