/*
 * Drives checkout from ShoppingCartActivity into payment in DortarixBrowserActivity against the
 * local ShopServer gateway, then checks the browser's own behaviour on its own. checkout signs a
 * new user in, builds an order with an address over the API and taps through to one payment
 * option; each test then fills that option and taps Pay, which starts the browser. engine plays
 * the web engine's part: PostingWebView records what the browser asked to post, engine sends that
 * POST over HttpURLConnection and hands any redirect back to the browser's WebViewClient. The
 * browser field keeps the controller that engine built, for the later assertions.
 */
package com.teldetra.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.teldetra.android.activities.MyOrdersActivity;
import com.teldetra.android.activities.ShoppingCartActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.dortarix.a.PaymentRequest;
import in.dortarix.a.Payments;
import in.dortarix.godel.a.AnalyticsTracker;
import in.dortarix.godel.browser.DortarixWebViewClient;
import in.dortarix.godel.core.BrowserActionTask;
import in.dortarix.godel.core.CardDetails;
import in.dortarix.godel.core.ConfigEnums;
import in.dortarix.godel.core.ConfigManager;
import in.dortarix.godel.core.HttpClientHelper;
import in.dortarix.godel.ui.DortarixBrowserActivity;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.util.EventLogger;
import in.dortarix.godel.util.HashUtil;
import in.dortarix.godel.util.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying from CartPaymentFragment through the payment browser against the gateway stand-in, the test
 * doing only the web engine's part; then the browser's own slips.
 */
@Config(shadows = CartPaymentTest.PostingWebView.class)
public class CartPaymentTest extends ShopTest {

    /** The web engine's side of WebView.postUrl: keeps what the browser asked to post. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static so that engine can read it from outside the shadow instance; it holds whatever
         * the last postUrl of the whole JVM stored and is never cleared here.
         */
        static String url;
        static byte[] body;

        /**
         * Replaces the real postUrl, so nothing loads in the WebView; the request is only made
         * when engine sends it.
         */
        @Implementation
        protected void postUrl(String postUrl, byte[] postData) {
            url = postUrl;
            body = postData;
        }
    }

    /**
     * Order number set by checkout; paidAndInMyOrders compares the MyOrdersActivity extra against
     * it.
     */
    private String order;
    /**
     * Set by engine; tests use it to check that the browser is finishing, to press back or to
     * drive its lifecycle.
     */
    private ActivityController<DortarixBrowserActivity> browser;

    @Before
    public void pointAtGateway() {
        // server.url() already ends in a slash, as ShopTest also appends paths straight to it, so
        // this yields its gateway/start path.
        System.setProperty("dortarix.gateway.url", server.url() + "gateway/start");
    }

    /**
     * Unwraps the api answer as an object; getAsJsonObject throws if the answer is an array or a
     * primitive.
     */
    private static JsonObject post(String token, String path, String body) throws Exception {
        return api(token, "POST", path, body).getAsJsonObject();
    }

    /** A bag with one item and a saved address on the stand-in, then the checkout to its payment step and option. */
    private ShoppingCartActivity checkout(int option) throws Exception {
        // Each checkout makes a new user, so carts from earlier tests never mix in.
        String token = signIn().getAuthentication_token();
        // Adding variant 1011 to the bag creates the order whose number is kept.
        order = post(token, "shopping_cart.json", "{\"variant_id\":\"1011\",\"quantity\":1}")
                .getAsJsonObject("order").get("order_number").getAsString();
        // Submitted before the cart screen is built, so the screen loads an order that already has
        // its address.
        post(token, "shopping_cart/" + order + "/submit_address.json", "{\"first_name\":\"Asha\",\"last_name\":\"Rao\","
                + "\"address1\":\"1 Beach Road\",\"phone\":\"9876543210\",\"pincode\":\"600001\",\"city\":\"Chennai\"}");
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // The cart arrives over HTTP, so the button is looked for only after waitFor pumps the
        // answers through.
        waitFor(() -> cart.findViewById(R.id.btnPlaceOrder) != null);
        cart.findViewById(R.id.btnPlaceOrder).performClick();
        waitFor(() -> cart.findViewById(R.id.btnProceed) != null);
        cart.findViewById(R.id.btnProceed).performClick();
        // The app's log line about the bank and wallet data is the signal that the option list has
        // its rows.
        waitFor(() -> ShadowLog.getLogsForTag("Teldetra").stream().anyMatch(l -> l.msg.startsWith("The bank wallet info is")));
        // option indexes that list as the tests use it: 0 card, 1 wallet, 2 net banking.
        row(cart, R.id.options_recycler_view, option).performClick();
        // One simulated second lets the switch to the chosen option's page finish on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return cart;
    }

    /** The web engine: opens the browser the shop started, posts its payload to the gateway and follows a redirect. */
    private DortarixBrowserFragment engine(Activity shop) throws Exception {
        // getNextStartedActivity also takes the intent off the queue, so a later check on the shop
        // sees only activities started afterwards.
        browser = Robolectric.buildActivity(DortarixBrowserActivity.class, shadowOf(shop).getNextStartedActivity()).setup();
        DortarixBrowserFragment fragment = (DortarixBrowserFragment) browser.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        WebView web = fragment.getWebView();
        // By now the browser has called postUrl, so PostingWebView holds the URL and payload it
        // wanted sent.
        HttpURLConnection c = (HttpURLConnection) new URL(PostingWebView.url).openConnection();
        // Redirects are not followed automatically, so the Location can be passed to the browser's
        // client as a navigation, as a real engine would report it.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(PostingWebView.body);
        }
        String location = c.getHeaderField("Location");
        // When the gateway answers without a Location, nothing is handed to the client.
        if (location != null) shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
        return fragment;
    }

    /**
     * A paid order: the browser finished itself after the redirect, and the cart then started
     * MyOrdersActivity for this order.
     */
    private void paidAndInMyOrders(ShoppingCartActivity cart) throws Exception {
        engine(cart);
        assertTrue(browser.get().isFinishing());
        // peek leaves the intent on the queue, so the next line takes that same intent.
        waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(MyOrdersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order, next.getStringExtra("order_number"));
    }

    /**
     * Every card test shares the holder, expiry and CVV; only the number varies.
     */
    private static void card(ShoppingCartActivity cart, String number) {
        ((EditText) cart.findViewById(R.id.card_name_edit_text)).setText("Asha Rao");
        ((EditText) cart.findViewById(R.id.card_number_edit_text)).setText(number);
        ((EditText) cart.findViewById(R.id.card_expiry_month_edit_text)).setText("12");
        ((EditText) cart.findViewById(R.id.card_expiry_year_edit_text)).setText("2030");
        ((EditText) cart.findViewById(R.id.card_cvv_edit_text)).setText("123");
    }

    @Test
    public void payByCard() throws Exception {
        ShoppingCartActivity cart = checkout(0);
        card(cart, "4111111111111111");
        cart.findViewById(R.id.btnPay).performClick();
        paidAndInMyOrders(cart);
    }

    @Test
    public void payByWallet() throws Exception {
        ShoppingCartActivity cart = checkout(1);
        // Chooses the first wallet the app loaded before Pay is tapped.
        row(cart, R.id.wallet_recycler_view, 0).performClick();
        cart.findViewById(R.id.btnPay).performClick();
        paidAndInMyOrders(cart);
    }

    @Test
    public void payByNetBanking() throws Exception {
        ShoppingCartActivity cart = checkout(2);
        // Chooses the first bank the app loaded before Pay is tapped.
        row(cart, R.id.bank_recycler_view, 0).performClick();
        cart.findViewById(R.id.btnPay).performClick();
        paidAndInMyOrders(cart);
    }

    @Test
    public void declinedCardReachesTheFailure() throws Exception {
        ShoppingCartActivity cart = checkout(0);
        // Differs from payByCard's number only in its last digit; this one is expected to end in a
        // decline.
        card(cart, "4111111111111112");
        cart.findViewById(R.id.btnPay).performClick();
        engine(cart);
        // Leaving the browser after the decline ends the payment; the cart must then show the
        // failure toast and start nothing.
        browser.get().onBackPressed();
        // Running the browser to destroy lets its teardown happen before the checks.
        browser.pause().stop().destroy();
        assertEquals("Something went wrong. Please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    // ---- the browser's slips, through a browser started as Payments starts it ----

    private DortarixBrowserFragment openBrowser() throws Exception {
        // Only the post data is set; engine later posts order_id=TD1 to whatever URL the browser
        // chose.
        PaymentRequest request = new PaymentRequest();
        request.setPostData("order_id=TD1");
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity stands as the host, so these tests exercise the browser with no cart
        // behind it.
        Payments.start(shop, request, null);
        return engine(shop);
    }

    @Test
    public void plainCachedFileIsServed() throws Exception {
        String url = "https://bank.example/acs.css";
        // The cached body is a file named by the URL's hash in WebResourcesCacheDir, and
        // EventLogger keeps its type and charset under the same hash as text/css---UTF-8.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "WebResourcesCacheDir");
        dir.mkdirs();
        Files.write(new File(dir, HashUtil.getInstance().hash(url)).toPath(), "p{}".getBytes(StandardCharsets.UTF_8));
        new EventLogger(RuntimeEnvironment.getApplication()).save(HashUtil.getInstance().hash(url), "text/css---UTF-8");
        WebView web = openBrowser().getWebView();
        // Listing the URL under cacheable_config_v2 makes the request eligible for the cache; it
        // goes into the shared ConfigManager after the browser opens.
        ConfigManager.getInstance().getConfig().put("cacheable_config_v2",
                new JSONObject("{\"log_not_cached\":false,\"urls\":[\"" + url + "\"]}"));
        WebResourceResponse cached = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url);
        // text/css is the part of the saved value before ---.
        assertEquals("text/css", cached.getMimeType());
    }

    @Test
    public void appStateReachesThePage() throws Exception {
        WebView web = openBrowser().getWebView();
        ((DortarixWebViewClient) shadowOf(web).getWebViewClient()).appStateReceived("otp");
        // The state reaches the page as a javascript: URL calling GK.appStateReceived with the
        // value in single quotes.
        assertEquals("javascript:GK.appStateReceived('otp');", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageErrorsReportElapsedLoadTime() throws Exception {
        // With debug logging on, AnalyticsTracker's events appear in ShadowLog, where the test
        // reads them; it is switched back off before the checks.
        Logger.debugEnabled = true;
        DortarixBrowserFragment fragment = openBrowser();
        WebView web = fragment.getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page start is the moment the later error latency is measured from.
        client.onPageStarted(web, "https://bank.example/acs", null);
        // CREATE_UBER gives the fragment a second WebView as its overlay, with its own client
        // whose errors are reported too.
        new BrowserActionTask(fragment, ConfigEnums.UiAction.CREATE_UBER, new String[]{"uber", "{}", ""}).run();
        WebView uber = (WebView) fragment.getOverlay();
        // Waiting 5 ms means both latencies must be at least 5; a value of 0 or a negative one
        // would show the start time was not used.
        Thread.sleep(5);
        // Negative error codes appear in the log as status_code=-N, which the filter below
        // matches.
        client.onReceivedError(web, -2, "failed", "https://bank.example/acs");
        shadowOf(uber).getWebViewClient().onReceivedError(uber, -6, "failed", "load_uber_html");
        Logger.debugEnabled = false;
        List<Long> latencies = new ArrayList<>();
        // The optional minus sign lets a negative latency be captured and fail the check instead
        // of being skipped.
        Pattern latency = Pattern.compile("latency=(-?\\d+)");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AnalyticsTracker.class.getName())) {
            Matcher m = latency.matcher(item.msg);
            if (item.msg.contains("status_code=-") && m.find()) latencies.add(Long.parseLong(m.group(1)));
        }
        // One entry for each error: the page's and the overlay's.
        assertEquals(2, latencies.size());
        assertTrue(latencies.toString(), latencies.get(0) >= 5 && latencies.get(1) >= 5);
    }

    @Test
    public void waitingDialogStaysForANewPageAndStopsWhenDismissed() throws Exception {
        WebView web = openBrowser().getWebView();
        // Turns the waiting dialog on through the shared config before any page starts.
        ConfigManager.getInstance().getConfig().put("waiting_dialog_config",
                new JSONObject("{\"turn_off_between_transaction\":false,\"progress_dialog_enabled\":true}"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "https://bank.example/acs", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        client.onPageFinished(web, "https://bank.example/acs");
        // The same page finishes twice, then a new page starts; one simulated second later the
        // dialog must still be showing.
        client.onPageFinished(web, "https://bank.example/acs");
        client.onPageStarted(web, "https://bank.example/otp", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialog.isShowing());
        // Taken while the dialog is up so its text can still be read after it is dismissed.
        TextView message = dialog.findViewById(R.id.waiting_dialog_message);
        client.onPageFinished(web, "https://bank.example/otp");
        // Fifteen simulated seconds give any delayed dismissal time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(dialog.isShowing());
        assertEquals("Processing Your Request", message.getText().toString());
    }

    @Test
    public void paymentDetailsAreSentUnderTheirOwnKeys() {
        // No amount is set, so the event carries amount=null; each field must appear under its own
        // key, the mobile number as customer_phone_number.
        CardDetails details = new CardDetails();
        details.setOrderId("TD1");
        details.setMerchantId("teldetra");
        details.setCardToken("tok1");
        details.setCustomerMobile("9876543210");
        Logger.debugEnabled = true;
        AnalyticsTracker.getInstance().trackPaymentDetails(details);
        Logger.debugEnabled = false;
        // findFirst().get() throws when no payment_details event was logged, which fails the test.
        String sent = ShadowLog.getLogsForTag(AnalyticsTracker.class.getName()).stream().map(l -> l.msg)
                .filter(m -> m.contains("type=payment_details")).findFirst().get();
        for (String field : new String[]{"order_id=TD1", "merchant_id=teldetra", "card_token=tok1",
                "customer_phone_number=9876543210", "amount=null"})
            assertTrue(sent, sent.contains(field));
    }

    @Test
    public void refusedDownloadsGiveTheirConnectionsBack() throws Exception {
        // A path the server does not serve, so every request is refused with an error status.
        String missing = server.url() + "gateway/missing";
        // Repeated three times, so each refusal comes after the earlier ones have had to return
        // their connections.
        for (int i = 0; i < 3; i++) {
            // downloadFile reports the refusal as null, while fetchBytes throws
            // HttpStatusException.
            assertNull(HttpClientHelper.downloadFile(missing, new HashMap<>()));
            try {
                HttpClientHelper.fetchBytes(missing);
                fail();
            } catch (HttpClientHelper.HttpStatusException expected) {
            }
        }
    }

    @Test
    public void cardDetailsOutlastALookAtNetBanking() throws Exception {
        ShoppingCartActivity cart = checkout(0);
        card(cart, "4111111111111111");
        // Index 2 is net banking, two pages from the card page.
        row(cart, R.id.options_recycler_view, 2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two frames end the page scroll; the pager then drops the card page, two pages away.
        cart.findViewById(R.id.payment_pager).computeScroll();
        cart.findViewById(R.id.payment_pager).computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the card page after the pager dropped it; the number typed earlier must still be
        // there for Pay to succeed.
        row(cart, R.id.options_recycler_view, 0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cart.findViewById(R.id.btnPay).performClick();
        paidAndInMyOrders(cart);
    }
}
