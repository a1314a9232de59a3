// A stand-in for the shop's API server (https://api.shop.example/, the endpoints of
// com.teldetra.android.api.TeldetraService): a small HTTP server on this machine that keeps users, carts,
// wishlists and orders in memory and serves the catalogue in stubs/catalogue.json. JSON keys are the app's
// model field names. Point the app at it with the system property teldetra.api.url = url(). The payment
// gateway stand-in (PaymentGateway) answers at url() + "gateway/start" (system property dortarix.gateway.url).
// A placed order's items get a tracking code and a tracking_url, url() + "track/<code>", a page with their status.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer implements HttpHandler {

    private static final int PAGE_SIZE = 6;
    // Search body key -> product key it filters on.
    private static final String[][] FILTER_KEYS = {{"parent_category", "category"}, {"collection", "collections"},
            {"child_category", "child_category"}, {"brand", "brand"}, {"product_location", "location"},
            {"color", "color"}, {"fabric", "fabric"}, {"seller", "seller"}, {"tag", "tags"},
            {"option_value", "option_values"}, {"style", "style"}, {"materials", "material"}, {"types", "type"}};
    // Filter name shown in the app -> search body key -> product key.
    // Sort comes first: the app shows the first filter as single choice.
    private static final String[][] FACETS = {{"sort", "sort_id", null}, {"locations", "product_location", "location"},
            {"subcategories", "child_category", "child_category"}, {"colors", "color", "color"},
            {"fabrics", "fabric", "fabric"}, {"tags", "tag", "tags"}, {"price", "price", null},
            {"style", "style", "style"}, {"material", "materials", "material"}, {"type", "types", "type"}};

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final byte[] png;
    private final JsonObject cat;
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new HashMap<>();          // by email
    private final Map<String, String> passwords = new HashMap<>();          // email -> password
    private final Map<String, String> resets = new HashMap<>();             // email -> reset token
    private final Map<String, String> tokens = new HashMap<>();             // auth token -> email
    private final Map<String, JsonObject> devices = new HashMap<>();        // email + device_id -> device
    private final Map<String, JsonObject> carts = new HashMap<>();          // email -> open order
    private final Map<String, List<JsonObject>> orders = new HashMap<>();   // email -> placed orders, newest first
    private final Map<String, Set<String>> wishlists = new HashMap<>();     // email -> product ids
    private final Map<String, JsonArray> addresses = new HashMap<>();       // email -> user addresses
    private final Set<String> paid = new HashSet<>();                       // order numbers paid at the gateway
    private int sequence = 1000;
    private String method, path;
    private String[] groups;

    private ShopServer(int port) throws IOException {
        String file = System.getProperty("stubs.catalogue", "stubs/catalogue.json");
        try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            cat = new JsonParser().parse(in).getAsJsonObject();
        }
        for (JsonElement e : cat.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            expand(p, "brand", "brands");
            expand(p, "child_category", "child_categories");
            expand(p, "location", "locations");
            String id = p.get("id").getAsString();
            JsonArray images = new JsonArray();
            for (int i = 1, count = p.remove("images").getAsInt(); i <= count; i++) {
                JsonObject image = new JsonObject();
                image.addProperty("full", "{base}images/" + id + "-" + i + ".png");
                image.addProperty("original", "{base}images/" + id + "-" + i + ".png");
                images.add(image);
            }
            p.add("images", images);
            JsonArray variants = new JsonArray();
            int n = 0;
            for (JsonElement size : p.remove("sizes").getAsJsonArray()) {
                JsonObject variant = new JsonObject();
                variant.addProperty("id", Integer.parseInt(id) * 10 + ++n);
                variant.add("size", size);
                variants.add(variant);
            }
            p.add("variants", variants);
            int original = p.get("original_price").getAsInt(), discounted = p.get("discounted_price").getAsInt();
            p.addProperty("discount_value", Math.round(100f * (original - discounted) / original));
            p.addProperty("remote_product_id", id);
            products.put(id, p);
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) image.setRGB(i % 16, i / 16, 0xC8C8C8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        png = bytes.toByteArray();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this);
        http.createContext("/gateway/", new PaymentGateway(this, cat));
        http.start();
    }

    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Shop server could not start", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    /** Called by the payment gateway once the order with this number is paid; prepaid_placed needs it. */
    public synchronized void recordPayment(String orderNumber) {
        paid.add(orderNumber);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json";
        byte[] out;
        try {
            if (path.startsWith("/images/")) {
                type = "image/png";
                out = png;
            } else if (method.equals("GET") && path.startsWith("/track/")) {
                type = "text/html";
                out = tracking(path.substring("/track/".length())).getBytes(StandardCharsets.UTF_8);
            } else {
                JsonObject body = new JsonObject();
                if (method.equals("POST")) {
                    JsonElement parsed = new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
                    if (parsed.isJsonObject()) body = parsed.getAsJsonObject();
                }
                JsonElement result = route(query(ex.getRequestURI().getRawQuery()), body, ex.getRequestHeaders().getFirst("X-USER-TOKEN"));
                out = gson.toJson(result).replace("{base}", url()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refused r) {
            status = r.status;
            out = error(r.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            out = error("Bad request: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement route(Map<String, String> q, JsonObject b, String token) {
        String me = token == null ? null : tokens.get(token);
        if (is("POST", "/users.json")) return signUp(b);
        if (is("POST", "/users/sign_in.json")) {
            String email = str(b, "email");
            if (email == null || !users.containsKey(email) || !passwords.get(email).equals(str(b, "password")))
                throw new Refused(401, "Invalid email or password.");
            return signIn(email);
        }
        if (is("POST", "/google_sign_in.json")) return socialSignIn(str(b, "access_token"), "google:");
        if (is("POST", "/facebook_sign_in.json")) return socialSignIn(str(b, "access_token"), "facebook:");
        if (is("POST", "/users/password.json")) {
            String email = str(b, "email");
            if (email == null || !users.containsKey(email)) throw new Refused(404, "Email not found");
            resets.put(email, newToken());
            JsonObject r = new JsonObject();
            r.addProperty("email", email);
            r.addProperty("message", "You will receive an email with instructions on how to reset your password.");
            return r;
        }
        if (is("GET", "/categories/([^/]+)/menu_info.json")) return menu(category(groups[1]));
        if (is("GET", "/categories/([^/]+).json")) return categoryInfo(category(groups[1]));
        if (is("GET", "/collections.json")) return cat.get("collections");
        if (is("GET", "/offers.json")) return cat.get("offers");
        if (is("GET", "/stories.json")) {
            int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
            return page(cat.getAsJsonArray("stories"), page, 5);
        }
        if (is("GET", "/stories/([^/]+).json")) {
            for (JsonElement s : cat.getAsJsonArray("stories")) {
                if (s.getAsJsonObject().get("slug").getAsString().equals(groups[1])) {
                    JsonObject info = new JsonObject();
                    info.add("story", s);
                    JsonArray list = new JsonArray();
                    for (JsonElement id : s.getAsJsonObject().getAsJsonArray("products")) list.add(product(id.getAsString()));
                    info.add("products", list);
                    return info;
                }
            }
            throw new Refused(404, "Story not found");
        }
        if (is("POST", "/products.json")) return search(b, me, true);
        if (is("POST", "/products/filter.json")) return search(b, me, false);
        if (is("GET", "/products/([^/]+)/similar.json")) {
            JsonObject p = product(groups[1]);
            JsonArray similar = new JsonArray();
            for (JsonObject o : products.values())
                if (o != p && o.get("category").equals(p.get("category")) && similar.size() < PAGE_SIZE) similar.add(o);
            return similar;
        }
        if (is("GET", "/products/([^/]+).json")) {
            JsonObject p = product(groups[1]), info = new JsonObject();
            info.add("product", p);
            boolean inCart = false;
            if (me != null && carts.containsKey(me))
                for (JsonElement item : carts.get(me).getAsJsonArray("cart_items"))
                    inCart |= item.getAsJsonObject().get("product_id").getAsString().equals(p.get("id").getAsString());
            info.addProperty("is_in_cart", inCart);
            info.addProperty("is_in_wishlist", me != null && wishlist(me).contains(p.get("id").getAsString()));
            JsonArray features = new JsonArray();
            for (JsonElement t : allTypes())
                for (JsonElement v : t.getAsJsonObject().getAsJsonArray("option_values"))
                    if (p.getAsJsonArray("option_values").contains(v.getAsJsonObject().get("slug"))) features.add(v);
            info.add("features", features);
            return info;
        }
        if (is("GET", "/shopping_cart/([^/]+)/check_availability.json")) {
            JsonObject p = product(groups[1]), pin = pincode(q.get("zipcode")), data = new JsonObject(), info = new JsonObject();
            boolean delivery = pin != null && pin.get("delivery").getAsBoolean();
            data.addProperty("cod", delivery && pin.get("cod").getAsBoolean() && p.get("cod").getAsBoolean());
            data.addProperty("delivery", delivery);
            data.addProperty("min_delivery_time", delivery ? pin.get("min_delivery_time").getAsInt() : 0);
            data.addProperty("max_delivery_time", delivery ? pin.get("max_delivery_time").getAsInt() : 0);
            data.addProperty("zipcode", q.get("zipcode"));
            info.addProperty("status", delivery);
            info.add("delivery_status_data", data);
            return info;
        }
        if (is("POST", "/shopping_cart/check_city_state.json")) {
            JsonObject pin = pincode(str(b, "pincode"));
            if (pin == null) throw new Refused(404, "Unknown pincode");
            JsonObject r = new JsonObject();
            for (String key : new String[]{"id", "city", "state"}) r.add(key, pin.get(key));
            return r;
        }
        if (is("GET", "/shopping_cart/banks.json")) {
            JsonObject r = new JsonObject();
            r.add("banks", cat.get("banks"));
            r.add("wallets", cat.get("wallets"));
            return r;
        }
        // Everything below acts on the signed-in user's own data.
        if (me == null) throw new Refused(401, "You need to sign in or sign up before continuing.");
        if (is("GET", "/profile.json")) return users.get(me);
        if (is("POST", "/user_devices/update.json")) {
            JsonObject device = devices.computeIfAbsent(me + "|" + str(b, "device_id"), k -> {
                JsonObject d = new JsonObject();
                d.addProperty("id", String.valueOf(++sequence));
                d.addProperty("created_at", now());
                d.addProperty("delete_flag", false);
                return d;
            });
            for (String key : new String[]{"device_id", "app_version", "fcm_registration_id", "notification_enabled", "os"})
                if (b.has(key)) device.add(key, b.get(key));
            device.addProperty("updated_at", now());
            return device;
        }
        if (is("GET", "/wishlist.json")) return wishlistJson(me);
        if (is("POST", "/wishlist/toggle.json")) {
            String id = product(str(b, "product_id")).get("id").getAsString();
            if (!wishlist(me).remove(id)) wishlist(me).add(id);
            return wishlistJson(me);
        }
        if (is("GET", "/shopping_cart.json")) return orderInfo(me);
        if (is("POST", "/shopping_cart.json")) {
            String variantId = str(b, "variant_id");
            JsonObject product = null;
            for (JsonObject p : products.values())
                for (JsonElement v : p.getAsJsonArray("variants"))
                    if (v.getAsJsonObject().get("id").getAsString().equals(variantId)) product = p;
            if (product == null) throw new Refused(404, "Variant not found");
            int quantity = b.has("quantity") ? b.get("quantity").getAsInt() : 1;
            JsonObject cart = carts.computeIfAbsent(me, k -> newOrder()), item = null;
            for (JsonElement e : cart.getAsJsonArray("cart_items"))
                if (e.getAsJsonObject().get("variant_id").getAsString().equals(variantId)) item = e.getAsJsonObject();
            if (item == null) {
                item = new JsonObject();
                item.addProperty("id", String.valueOf(++sequence));
                item.addProperty("order_id", cart.get("id").getAsString());
                item.addProperty("product_id", product.get("id").getAsString());
                item.addProperty("variant_id", variantId);
                item.addProperty("quantity", 0);
                item.addProperty("created_at", now());
                cart.getAsJsonArray("cart_items").add(item);
            }
            item.addProperty("quantity", item.get("quantity").getAsInt() + quantity);
            return orderInfo(me);
        }
        if (is("POST", "/shopping_cart/remove.json")) {
            JsonObject cart = carts.get(me);
            String itemId = str(b, "cart_item_id");
            JsonArray items = cart == null ? new JsonArray() : cart.getAsJsonArray("cart_items");
            for (int i = 0; i < items.size(); i++)
                if (items.get(i).getAsJsonObject().get("id").getAsString().equals(itemId)) {
                    items.remove(i);
                    return orderInfo(me);
                }
            throw new Refused(404, "Cart item not found");
        }
        if (is("POST", "/shopping_cart/([^/]+)/submit_address.json")) {
            JsonObject cart = cart(me, groups[1]), address = new JsonObject();
            JsonObject pin = pincode(str(b, "pincode"));
            if (pin == null || !pin.get("delivery").getAsBoolean()) throw new Refused(422, "We do not deliver to this pincode yet.");
            address.addProperty("id", String.valueOf(++sequence));
            for (String key : new String[]{"first_name", "last_name", "phone", "pincode", "city", "email", "state_id", "state_name"})
                address.addProperty(key, str(b, key));
            address.addProperty("line1", str(b, "address1"));
            address.addProperty("line2", str(b, "address2"));
            address.addProperty("name", (str(b, "first_name") + " " + (str(b, "last_name") == null ? "" : str(b, "last_name"))).trim());
            addresses.computeIfAbsent(me, k -> new JsonArray()).add(address);
            cart.add("user_address", address);
            cart.addProperty("user_address_id", sequence);
            return orderInfo(me);
        }
        if (is("POST", "/shopping_cart/([^/]+)/place_cod_order.json")) {
            JsonObject cart = cart(me, groups[1]);
            if (cart.get("user_address") == null) throw new Refused(422, "Add a delivery address first.");
            if (!totals(cart).get("cod_available").getAsBoolean()) throw new Refused(422, "Cash on delivery is not available for this order.");
            return place(me, cart, "cod");
        }
        if (is("POST", "/shopping_cart/([^/]+)/prepaid_placed.json")) {
            JsonObject cart = cart(me, groups[1]);
            if (cart.get("user_address") == null) throw new Refused(422, "Add a delivery address first.");
            if (!paid.contains(groups[1])) throw new Refused(402, "No payment has been received for this order.");
            return place(me, cart, "prepaid");
        }
        if (is("GET", "/orders.json")) {
            JsonArray list = new JsonArray();
            for (JsonObject o : orders.getOrDefault(me, new ArrayList<>())) list.add(o);
            return list;
        }
        if (is("GET", "/orders/([^/]+).json")) {
            for (JsonObject o : orders.getOrDefault(me, new ArrayList<>()))
                if (o.get("order_number").getAsString().equals(groups[1])) return o;
            throw new Refused(404, "Order not found");
        }
        throw new Refused(404, "No route for " + method + " " + path);
    }

    private boolean is(String wanted, String regex) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!method.equals(wanted) || !m.matches()) return false;
        groups = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) groups[i] = m.group(i);
        return true;
    }

    // ---- users ----

    private JsonObject signUp(JsonObject b) {
        String email = str(b, "email"), password = str(b, "password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refused(422, "Email is invalid");
        if (users.containsKey(email)) throw new Refused(422, "Email has already been taken");
        if (password == null || password.length() < 6) throw new Refused(422, "Password is too short (minimum is 6 characters)");
        createUser(email, password).addProperty("mobile_number", str(b, "mobile_number"));
        return signIn(email);
    }

    /**
     * Any access token written as the prefix followed by an email is accepted, and that email
     * signs in, with the account created on first use. Nothing is checked with Google or Facebook.
     * Their real access tokens are opaque strings issued by those services, and the email is not
     * readable from them this way.
     */
    private JsonObject socialSignIn(String accessToken, String prefix) {
        if (accessToken == null || !accessToken.startsWith(prefix) || !accessToken.substring(prefix.length()).contains("@"))
            throw new Refused(401, "Invalid access token");
        String email = accessToken.substring(prefix.length());
        if (!users.containsKey(email)) createUser(email, newToken());
        return signIn(email);
    }

    private JsonObject createUser(String email, String password) {
        JsonObject user = new JsonObject();
        String id = String.valueOf(++sequence), name = email.substring(0, email.indexOf('@'));
        user.addProperty("id", id);
        user.addProperty("email", email);
        user.addProperty("first_name", name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1));
        user.addProperty("last_name", "");
        user.addProperty("gender", "");
        user.addProperty("profile_image", "{base}images/user-" + id + ".png");
        users.put(email, user);
        passwords.put(email, password);
        return user;
    }

    private JsonObject signIn(String email) {
        String token = newToken();
        tokens.put(token, email);
        JsonObject user = users.get(email);
        user.addProperty("authentication_token", token);
        return user;
    }

    private String newToken() {
        byte[] bytes = new byte[15];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte x : bytes) s.append(String.format("%02x", x));
        return s.toString();
    }

    // ---- catalogue ----

    private JsonObject category(String slug) {
        JsonObject c = cat.getAsJsonObject("categories").getAsJsonObject(slug);
        if (c == null) throw new Refused(404, "Category not found");
        return c;
    }

    private JsonObject categoryInfo(JsonObject c) {
        JsonObject info = c.deepCopy();
        JsonArray collections = new JsonArray();
        for (JsonElement col : cat.getAsJsonArray("collections"))
            if (c.getAsJsonArray("collections").contains(col.getAsJsonObject().get("slug"))) collections.add(col);
        info.add("collections", collections);
        return info;
    }

    /** The category's banners and, per location, the child categories of its products made there. */
    private JsonObject menu(JsonObject c) {
        String slug = c.getAsJsonObject("parent_category").get("slug").getAsString();
        Map<String, JsonObject> locations = new LinkedHashMap<>();
        for (JsonObject p : products.values()) {
            if (!p.get("category").getAsString().equals(slug)) continue;
            JsonObject location = p.getAsJsonObject("location");
            JsonObject l = locations.computeIfAbsent(location.get("slug").getAsString(), k -> {
                JsonObject o = location.deepCopy();
                o.add("child_categories", new JsonArray());
                return o;
            });
            if (!l.getAsJsonArray("child_categories").contains(p.get("child_category")))
                l.getAsJsonArray("child_categories").add(p.get("child_category"));
        }
        JsonObject menu = new JsonObject();
        menu.add("banners", c.get("banners"));
        JsonArray list = new JsonArray();
        locations.values().forEach(list::add);
        menu.add("locations", list);
        return menu;
    }

    private JsonArray allTypes() {
        JsonArray types = new JsonArray();
        for (Map.Entry<String, JsonElement> c : cat.getAsJsonObject("categories").entrySet())
            types.addAll(c.getValue().getAsJsonObject().getAsJsonArray("types"));
        return types;
    }

    /** A product by id, slug or remote_product_id. */
    private JsonObject product(String key) {
        for (JsonObject p : products.values())
            if (p.get("id").getAsString().equals(key) || p.get("slug").getAsString().equals(key)
                    || p.get("remote_product_id").getAsString().equals(key)) return p;
        throw new Refused(404, "Product not found");
    }

    private JsonObject pincode(String pin) {
        return pin == null ? null : cat.getAsJsonObject("pincodes").getAsJsonObject(pin.trim());
    }

    /** products.json (a ProductListInfo) when info is true, else products/filter.json (the page's products). */
    private JsonElement search(JsonObject b, String me, boolean info) {
        List<JsonObject> scope = new ArrayList<>(), found = new ArrayList<>();
        String term = str(b, "search_term");
        for (JsonObject p : products.values()) {
            if (!matches(p, b, 0, 2)) continue;
            if (term != null && !term.trim().isEmpty()) {
                String text = (p.get("name").getAsString() + " " + p.getAsJsonObject("brand").get("name").getAsString() + " "
                        + p.getAsJsonObject("child_category").get("name").getAsString() + " " + p.get("color").getAsString())
                        .toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : URLDecoder.decode(term, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT).split("[\\s+]+"))
                    all &= text.contains(word);
                if (!all) continue;
            }
            scope.add(p);
            if (!matches(p, b, 2, FILTER_KEYS.length)) continue;
            int price = p.get("discounted_price").getAsInt();
            String low = str(b, "low_price"), high = str(b, "high_price");
            if (low != null && !low.isEmpty() && price < Integer.parseInt(low)) continue;
            if (high != null && !high.isEmpty() && price > Integer.parseInt(high)) continue;
            Set<String> ranges = values(b.get("price"));
            boolean inRange = ranges.isEmpty();
            for (String r : ranges) {
                String[] bounds = r.split("-");
                inRange |= price >= Integer.parseInt(bounds[0]) && price <= Integer.parseInt(bounds[1]);
            }
            if (inRange) found.add(p);
        }
        String sort = str(b, "sort_id") == null ? "popular" : str(b, "sort_id");
        Comparator<JsonObject> order;
        switch (sort) {
            case "latest": order = Comparator.comparing(p -> -p.get("id").getAsInt()); break;
            case "discount-value": order = Comparator.comparing(p -> -p.get("discount_value").getAsInt()); break;
            case "price-low": order = Comparator.comparing(p -> p.get("discounted_price").getAsInt()); break;
            case "price-high": order = Comparator.comparing(p -> -p.get("discounted_price").getAsInt()); break;
            default: order = Comparator.comparing(p -> -p.get("popularity").getAsInt());
        }
        found.sort(order);
        JsonArray all = new JsonArray();
        found.forEach(all::add);
        JsonArray page = page(all, b.has("page") ? b.get("page").getAsInt() : 1, PAGE_SIZE);
        if (!info) return page;
        JsonObject r = new JsonObject();
        r.add("products", page);
        r.add("wishlist", me == null ? wishlistOf(new HashSet<>()) : wishlistJson(me));
        JsonArray filters = new JsonArray(), selected = new JsonArray();
        for (String[] facet : FACETS) {
            Map<String, JsonObject> items = new LinkedHashMap<>();
            if (facet[2] != null) {
                for (JsonObject p : scope)
                    for (JsonElement v : elements(p.get(facet[2]))) {
                        JsonObject item = new JsonObject();
                        String slug = v.isJsonObject() ? v.getAsJsonObject().get("slug").getAsString() : v.getAsString();
                        item.addProperty("name", v.isJsonObject() ? v.getAsJsonObject().get("name").getAsString()
                                : (slug.substring(0, 1).toUpperCase(Locale.ROOT) + slug.substring(1)).replace('-', ' '));
                        item.addProperty("slug", slug);
                        items.putIfAbsent(slug, item);
                    }
            } else {
                for (JsonElement item : cat.getAsJsonArray(facet[0].equals("sort") ? "sorts" : "price_ranges"))
                    items.put(item.getAsJsonObject().get("slug").getAsString(), item.getAsJsonObject());
            }
            if (items.isEmpty()) continue;
            Set<String> chosen = facet[1].equals("sort_id") ? Set.of(sort) : values(b.get(facet[1]));
            JsonArray data = new JsonArray(), picked = new JsonArray();
            for (JsonObject item : items.values()) {
                data.add(item);
                if (chosen.contains(item.get("slug").getAsString())) picked.add(item);
            }
            filters.add(filter(facet[0], data));
            selected.add(filter(facet[0], picked));
        }
        r.add("filters", filters);
        r.add("selected_filters", selected);
        String parent = str(b, "parent_category");
        if (parent != null && cat.getAsJsonObject("categories").has(parent))
            r.add("parent_category", category(parent).get("parent_category"));
        return r;
    }

    private boolean matches(JsonObject p, JsonObject b, int from, int to) {
        for (int i = from; i < to; i++) {
            Set<String> wanted = values(b.get(FILTER_KEYS[i][0]));
            if (wanted.isEmpty()) continue;
            boolean any = false;
            for (JsonElement v : elements(p.get(FILTER_KEYS[i][1])))
                any |= wanted.contains(v.isJsonObject() ? v.getAsJsonObject().get("slug").getAsString() : v.getAsString());
            if (!any) return false;
        }
        return true;
    }

    private static JsonObject filter(String name, JsonArray data) {
        JsonObject f = new JsonObject();
        f.addProperty("name", name);
        f.add("data", data);
        return f;
    }

    // ---- wishlist, cart and orders ----

    private Set<String> wishlist(String email) {
        return wishlists.computeIfAbsent(email, k -> new LinkedHashSet<>());
    }

    private JsonObject wishlistJson(String email) {
        return wishlistOf(wishlist(email));
    }

    private JsonObject wishlistOf(Set<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : ids) list.add(products.get(id));
        JsonObject w = new JsonObject();
        w.add("products", list);
        return w;
    }

    private JsonObject newOrder() {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(++sequence));
        o.addProperty("order_number", "TD" + (100000 + sequence));
        o.addProperty("status", "cart");
        o.addProperty("created_at", now());
        o.add("cart_items", new JsonArray());
        return o;
    }

    private JsonObject cart(String email, String orderNumber) {
        JsonObject cart = carts.get(email);
        if (cart == null || !cart.get("order_number").getAsString().equals(orderNumber)) throw new Refused(404, "Cart not found");
        if (cart.getAsJsonArray("cart_items").size() == 0) throw new Refused(422, "Your bag is empty.");
        return cart;
    }

    /** Fills in each item's variant, product and price and the order's totals from the catalogue. */
    private JsonObject totals(JsonObject o) {
        int total = 0, save = 0;
        boolean cod = true;
        for (JsonElement e : o.getAsJsonArray("cart_items")) {
            JsonObject item = e.getAsJsonObject(), p = products.get(item.get("product_id").getAsString());
            int quantity = item.get("quantity").getAsInt();
            JsonObject variant = null;
            for (JsonElement v : p.getAsJsonArray("variants"))
                if (v.getAsJsonObject().get("id").getAsString().equals(item.get("variant_id").getAsString()))
                    variant = v.getAsJsonObject().deepCopy();
            variant.add("product", p);
            item.add("variant", variant);
            item.addProperty("price", p.get("discounted_price").getAsInt() * quantity);
            item.addProperty("updated_at", now());
            total += p.get("discounted_price").getAsInt() * quantity;
            save += (p.get("original_price").getAsInt() - p.get("discounted_price").getAsInt()) * quantity;
            cod &= p.get("cod").getAsBoolean();
        }
        JsonObject pin = o.has("user_address") ? pincode(o.getAsJsonObject("user_address").get("pincode").getAsString()) : null;
        for (JsonElement e : o.getAsJsonArray("cart_items"))
            e.getAsJsonObject().addProperty("delivery_time", pin == null ? "Enter pincode to check delivery time."
                    : "Delivery in " + pin.get("min_delivery_time") + "-" + pin.get("max_delivery_time") + " days");
        int shipping = total >= 3000 ? 0 : 99;
        int codCharge = "cod".equals(str(o, "payment_type")) ? 50 : 0;
        o.addProperty("total", total);
        o.addProperty("total_save", save);
        o.addProperty("shipping_adjustments", shipping);
        o.addProperty("cod_adjustments", codCharge);
        o.addProperty("promotion_adjustments", 0);
        o.addProperty("coupon_adjustments", 0);
        o.addProperty("online_only_adjustments", 0);
        o.addProperty("grand_total", total + shipping + codCharge);
        o.addProperty("cod_available", cod && (pin == null || pin.get("cod").getAsBoolean()));
        o.addProperty("prepaid_available", true);
        o.addProperty("updated_at", now());
        return o;
    }

    private JsonObject orderInfo(String email) {
        JsonObject cart = carts.get(email), info = new JsonObject();
        info.add("order", cart == null || cart.getAsJsonArray("cart_items").size() == 0 ? JsonNull.INSTANCE : totals(cart));
        info.add("wishlist", wishlistJson(email));
        info.add("user_addresses", addresses.getOrDefault(email, new JsonArray()));
        return info;
    }

    private JsonObject place(String email, JsonObject cart, String paymentType) {
        cart.addProperty("payment_type", paymentType);
        totals(cart);
        JsonObject pin = pincode(cart.getAsJsonObject("user_address").get("pincode").getAsString());
        String delivery = "Delivery in " + pin.get("min_delivery_time") + "-" + pin.get("max_delivery_time") + " days";
        for (JsonElement item : cart.getAsJsonArray("cart_items")) {
            String code = "TRK" + item.getAsJsonObject().get("id").getAsString();
            item.getAsJsonObject().addProperty("status", "Order Placed");
            item.getAsJsonObject().addProperty("delivery_time", delivery);
            item.getAsJsonObject().addProperty("tracking_code", code);
            item.getAsJsonObject().addProperty("tracking_url", "{base}track/" + code);
        }
        cart.addProperty("status", "placed");
        cart.addProperty("processed", true);
        carts.remove(email);
        orders.computeIfAbsent(email, k -> new ArrayList<>()).add(0, cart);
        return cart;
    }

    /** The page a placed item's tracking_url opens: its order, product and status. */
    private String tracking(String code) {
        for (List<JsonObject> placed : orders.values())
            for (JsonObject o : placed)
                for (JsonElement e : o.getAsJsonArray("cart_items")) {
                    JsonObject item = e.getAsJsonObject();
                    if (code.equals(str(item, "tracking_code")))
                        return "<html><body><h1>Shipment " + code + "</h1><p>Order " + o.get("order_number").getAsString()
                                + ": " + products.get(item.get("product_id").getAsString()).get("name").getAsString()
                                + "</p><p>Status: " + item.get("status").getAsString() + "</p></body></html>";
                }
        throw new Refused(404, "No shipment " + code);
    }

    // ---- helpers ----

    private void expand(JsonObject p, String key, String table) {
        String slug = p.get(key).getAsString();
        JsonObject o = new JsonObject();
        o.add("name", cat.getAsJsonObject(table).get(slug));
        o.addProperty("slug", slug);
        p.add(key, o);
    }

    private static JsonArray page(JsonArray all, int page, int size) {
        JsonArray r = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) r.add(all.get(i));
        return r;
    }

    private static Iterable<JsonElement> elements(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (e.isJsonArray()) return e.getAsJsonArray();
        JsonArray one = new JsonArray();
        one.add(e);
        return one;
    }

    private static Set<String> values(JsonElement e) {
        Set<String> set = new HashSet<>();
        for (JsonElement v : elements(e))
            if (!v.isJsonNull() && !v.getAsString().isEmpty()) set.add(v.getAsString());
        return set;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return q;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT).format(new Date());
    }

    private byte[] error(String message) {
        JsonObject e = new JsonObject();
        e.add("error", new JsonPrimitive(message));
        return gson.toJson(e).getBytes(StandardCharsets.UTF_8);
    }

    private static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
