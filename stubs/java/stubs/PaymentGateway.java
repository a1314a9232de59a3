// A stand-in for the payment gateway's start page (https://api.shop.example/gateway/start), the page the
// Dortarix payment browser posts CartPaymentFragment's key=value payload to. ShopServer serves it at
// /gateway/start. A card payment needs every card field and a number passing the Luhn check, a wallet or
// net-banking payment a code that shopping_cart/banks.json serves. A paid order is recorded with
// ShopServer.recordPayment and answered with a redirect to the merchant's end URL carrying status=CHARGED;
// anything else gets a decline page and no redirect, so the user backs out of the browser. The payment
// browser's analytics (DortarixBrowserFragment.getAnalyticsUrl(), a gzipped {"data": [records]}) are posted
// to /gateway/analytics and kept in analytics.
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

class PaymentGateway implements HttpHandler {
    /** The merchant's end URL, as registered with the gateway (CartPaymentFragment waits for it). */
    static final String END_URL = "https://www.shop.example/shopping_cart/dortarix_callback";

    private final ShopServer shop;
    private final JsonObject cat;
    final List<JsonElement> analytics = new ArrayList<>();

    PaymentGateway(ShopServer shop, JsonObject cat) {
        this.shop = shop;
        this.cat = cat;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestMethod().equals("POST") && ex.getRequestURI().getPath().equals("/gateway/analytics")) {
            try (Reader in = new InputStreamReader(new GZIPInputStream(ex.getRequestBody()), StandardCharsets.UTF_8)) {
                JsonElement records = new JsonParser().parse(in).getAsJsonObject().get("data");
                synchronized (analytics) {
                    records.getAsJsonArray().forEach(analytics::add);
                }
            } catch (RuntimeException e) {
                answer(ex, 400, "Bad analytics upload");
                return;
            }
            answer(ex, 200, "OK");
            return;
        }
        if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().equals("/gateway/start")) {
            answer(ex, 404, "Not found");
            return;
        }
        // The payload is a URL-encoded form: values are decoded as a server decodes form fields.
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String order = form.get("order_id"), type = String.valueOf(form.get("payment_method_type"));
        boolean paid = order != null && !order.isEmpty() && (type.equals("CARD") ? cardPasses(form)
                : served(type.equals("WALLET") ? "wallets" : type.equals("NB") ? "banks" : null, form.get("payment_method")));
        if (!paid) {
            answer(ex, 402, "<html><body>Payment declined</body></html>");
            return;
        }
        shop.recordPayment(order);
        ex.getResponseHeaders().set("Location", END_URL + "?order_id=" + order + "&status=CHARGED");
        answer(ex, 302, "");
    }

    private static boolean cardPasses(Map<String, String> form) {
        for (String key : new String[]{"name_on_card", "card_exp_month", "card_exp_year", "card_security_code"})
            if (form.getOrDefault(key, "").isEmpty()) return false;
        String number = form.getOrDefault("card_number", "");
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        return sum % 10 == 0;
    }

    private boolean served(String list, String code) {
        if (list == null || code == null) return false;
        for (JsonElement e : cat.getAsJsonArray(list))
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return true;
        return false;
    }

    private static void answer(HttpExchange ex, int status, String html) throws IOException {
        byte[] out = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
