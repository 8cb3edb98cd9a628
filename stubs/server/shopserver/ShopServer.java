// Stands in for the shop's server (not reachable here); used by the tests and the start command.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ShopServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> LOAN_FIELDS = List.of("mobile_amount", "down_payment", "processing_fee",
            "emi_duration", "finance_name_id", "emi_date", "mobile2", "guarantor_name", "guarantor_mobile");
    private static final List<String> PROFILE_FIELDS = List.of("shop_name", "email", "address", "upi_id",
            "upi_payee", "lock_disp_name", "lock_mobile1", "lock_mobile2");

    /** NONE: no shop fields; SHOP: shop_id only; SESSION: shop_id, login_token and an active account. */
    private enum Auth { NONE, SHOP, SESSION }

    private record Route(Auth auth, Function<Map<String, String>, JsonElement> handler) {}

    private final Path seed;
    private final JsonObject state = new JsonObject();
    /** Images the server hands out by path: the banners (drawn on reset) and uploaded photos. */
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Map<String, String>> diag = new ArrayList<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "shop-server");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer http;
    private String loginToken;
    private int photoUploads;

    private ShopServer(Path seed) throws IOException {
        this.seed = seed;
        reset();
        route("POST Retailer/loginRetailer", Auth.NONE, this::login);
        route("POST Retailer/updateRetailerData", Auth.SESSION, this::updateRetailerData);
        route("POST Retailer/allUsers", Auth.SESSION, this::allUsers);
        route("POST Retailer/pendingCustomers", Auth.SESSION, p -> data(array("pending")));
        route("POST Retailer/deletePendingCustomer", Auth.SESSION, this::deletePending);
        route("POST Retailer/createCustomer", Auth.SESSION, this::createCustomer);
        route("POST Retailer/getAllFinanceName", Auth.NONE, p -> data(array("finance_names")));
        route("GET banners", Auth.NONE, p -> banners());
        route("GET warranty/keys", Auth.SHOP, p -> with(reply(200, null), "plans", array("warranty_plans")));
        route("GET Config/app", Auth.SHOP, p -> data(state.getAsJsonObject("app_config")));
        route("POST Retailer/setLockMessage", Auth.SESSION, this::setLockMessage);
        route("POST Retailer/sendAd", Auth.SESSION, this::sendAd);
        route("POST Retailer/bulkCustomerAction", Auth.SESSION, this::bulkAction);
        route("POST Retailer/getProfile", Auth.SESSION, p -> data(one(profile())));
        route("POST Retailer/updateProfile", Auth.SESSION, this::updateProfile);
        route("POST Retailer/setAutoLock", Auth.SESSION, this::setAutoLock);
        route("POST Retailer/updateProfilePhoto", Auth.SESSION, this::updatePhoto);
        route("POST Retailer/setMpin", Auth.SESSION, this::setMpin);
        route("POST Retailer/clearMpin", Auth.SESSION, p -> {
            retailer().addProperty("mpin", "");
            return reply(200, "PIN cleared");
        });
        route("POST Diag/log", Auth.NONE, p -> {
            diag.add(new LinkedHashMap<>(p));
            return reply(200, null);
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static ShopServer start(Path seed) throws IOException {
        ShopServer server = new ShopServer(seed);
        server.http.start();
        return server;
    }

    /** Back to the seed: its data, no session, no diagnostics, no uploads. */
    public void reset() throws IOException {
        JsonObject fresh = JsonParser.parseString(Files.readString(seed, UTF_8)).getAsJsonObject();
        synchronized (state) {
            state.keySet().clear();
            fresh.entrySet().forEach(e -> state.add(e.getKey(), e.getValue()));
            diag.clear();
            files.clear();
            loginToken = null;
            photoUploads = 0;
            int shade = 0;
            for (JsonElement e : array("banners")) files.put(str(e.getAsJsonObject(), "image_url"), png(0xFF0F766E + 0x202000 * shade++));
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public JsonObject state() {
        return state;
    }

    public List<Map<String, String>> diagLog() {
        synchronized (state) {
            return List.copyOf(diag);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- transport

    private void route(String key, Auth auth, Function<Map<String, String>, JsonElement> handler) {
        routes.put(key, new Route(auth, handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] file;
            synchronized (state) {
                file = files.get(path);
            }
            if (file != null && ex.getRequestMethod().equals("GET")) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, file.length);
                ex.getResponseBody().write(file);
                return;
            }
            Route route = routes.get(ex.getRequestMethod() + " " + path);
            if (route == null) {
                send(ex, 404, GSON.toJson(reply(404, "Not found")));
                return;
            }
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            params.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            String body;
            try {
                synchronized (state) {
                    body = GSON.toJson(answer(route, params));
                }
            } catch (RuntimeException e) {
                send(ex, 500, GSON.toJson(reply(500, e.toString())));
                return;
            }
            send(ex, 200, body);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private JsonElement answer(Route route, Map<String, String> p) {
        JsonObject me = retailer();
        if (route.auth() != Auth.NONE && !str(me, "id").equals(p.get("shop_id")))
            return reply(401, route.auth() == Auth.SHOP ? "Unknown shop" : "Session expired");
        if (route.auth() == Auth.SESSION) {
            if (loginToken == null || !loginToken.equals(p.get("login_token"))) return reply(401, "Session expired");
            if (!"1".equals(str(me, "status"))) return reply(403, "Account is not active");
        }
        return route.handler().apply(p);
    }

    // ---- endpoints

    private JsonElement login(Map<String, String> p) {
        JsonObject me = retailer();
        if (!str(me, "mobile").equals(p.get("mobile")) || !str(me, "password").equals(p.get("password")))
            return with(reply(406, "Invalid mobile number or password"), "data", new JsonArray());
        loginToken = UUID.randomUUID().toString().replace("-", "");
        me.addProperty("last_login", LocalDateTime.now().format(STAMP));
        me.addProperty("device_name", p.getOrDefault("device_name", ""));
        return with(reply(200, "Login successful"), "data", one(profile()));
    }

    private JsonElement updateRetailerData(Map<String, String> p) {
        JsonObject me = retailer();
        if (p.containsKey("token")) me.addProperty("fcm_token", p.get("token"));
        if (p.containsKey("app_version")) me.addProperty("app_version", p.get("app_version"));
        int all = 0, locked = 0;
        for (JsonElement e : array("customers")) {
            JsonObject c = e.getAsJsonObject();
            if ("1".equals(str(c, "isDeleted"))) continue;
            all++;
            if ("1".equals(str(c, "is_lock"))) locked++;
        }
        JsonObject out = with(reply(200, "OK"), "shop", one(profile()));
        out.addProperty("referral_enabled", me.has("referral_enabled") && me.get("referral_enabled").getAsBoolean());
        out.addProperty("lock", locked);
        out.addProperty("unlock", all - locked);
        out.addProperty("all", all);
        out.addProperty("key_dlc", me.has("key_dlc") ? me.get("key_dlc").getAsInt() : 0);
        out.addProperty("key_apple", me.has("key_apple") ? me.get("key_apple").getAsInt() : 0);
        return out;
    }

    private JsonElement allUsers(Map<String, String> p) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : array("customers")) {
            JsonObject c = e.getAsJsonObject();
            if (List.of("is_lock", "isDeleted", "id").stream()
                    .allMatch(f -> p.getOrDefault(f, "").isEmpty() || p.get(f).equals(str(c, f)))) found.add(c);
        }
        String column = p.getOrDefault("oder_by_column", "");
        if (!column.isEmpty() && found.stream().anyMatch(c -> c.has(column)))
            found.sort(Comparator.comparing(c -> str(c, column)));
        if (found.isEmpty()) return with(reply(406, "No customers found"), "data", new JsonArray());
        JsonArray data = new JsonArray();
        found.forEach(data::add);
        return with(reply(200, "OK"), "data", data);
    }

    private JsonElement deletePending(Map<String, String> p) {
        JsonArray pending = array("pending");
        for (int i = 0; i < pending.size(); i++) {
            if (str(pending.get(i).getAsJsonObject(), "id").equals(p.get("id"))) {
                pending.remove(i);
                return reply(200, "Removed");
            }
        }
        return reply(406, "Customer not found");
    }

    private JsonElement createCustomer(Map<String, String> p) {
        String name = p.getOrDefault("name", "").trim(), mobile = p.getOrDefault("mobile", "").trim();
        if (name.isEmpty() || !mobile.matches("[6-9][0-9]{9}"))
            return reply(406, "Name and a valid 10-digit mobile are required");
        long max = 0;
        for (String list : List.of("customers", "pending")) {
            for (JsonElement e : array(list)) {
                try {
                    max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), "id")));
                } catch (NumberFormatException ignored) {
                    // non-numeric ids do not take part in numbering
                }
            }
        }
        String id = String.valueOf(max + 1);
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("name", name);
        c.addProperty("mobile", mobile);
        for (String f : LOAN_FIELDS) if (p.containsKey(f)) c.addProperty(f, p.get(f));
        c.addProperty("added_date", LocalDate.now().toString());
        array("pending").add(c);
        JsonObject out = reply(200, "Customer created");
        out.addProperty("id", id);
        return out;
    }

    private JsonElement setLockMessage(Map<String, String> p) {
        String message = p.getOrDefault("message", "");
        if (message.isEmpty()) {
            retailer().remove("lock_message");
            return reply(200, "Message cleared");
        }
        retailer().addProperty("lock_message", message);
        return reply(200, "Message saved");
    }

    private JsonElement sendAd(Map<String, String> p) {
        JsonObject ad = new JsonObject();
        for (String f : List.of("text", "image", "click_url")) ad.addProperty(f, p.getOrDefault(f, ""));
        if (ad.entrySet().stream().allMatch(e -> e.getValue().getAsString().isEmpty())) {
            retailer().remove("ad");
            return reply(200, "Ad cleared");
        }
        retailer().add("ad", ad);
        return reply(200, "Ad sent");
    }

    private JsonElement bulkAction(Map<String, String> p) {
        String action = p.getOrDefault("action", "");
        if (!List.of("lock", "unlock", "remind").contains(action)) return reply(406, "Unknown action");
        Set<String> ids = new HashSet<>();
        for (String id : p.getOrDefault("ids", "").split(",")) ids.add(id.trim());
        if (!state.has("reminders")) state.add("reminders", new JsonArray());
        int affected = 0;
        for (JsonElement e : array("customers")) {
            JsonObject c = e.getAsJsonObject();
            if (!ids.contains(str(c, "id")) || "1".equals(str(c, "isDeleted"))) continue;
            affected++;
            switch (action) {
                case "lock" -> c.addProperty("is_lock", "1");
                case "unlock" -> c.addProperty("is_lock", "0");
                default -> {
                    JsonObject reminder = new JsonObject();
                    reminder.addProperty("id", str(c, "id"));
                    reminder.addProperty("date", LocalDate.now().toString());
                    array("reminders").add(reminder);
                }
            }
        }
        JsonObject out = reply(200, "Done");
        out.addProperty("affected", affected);
        return out;
    }

    private JsonElement updateProfile(Map<String, String> p) {
        JsonObject me = retailer();
        for (String f : PROFILE_FIELDS) if (p.containsKey(f)) me.addProperty(f, p.get(f));
        if (p.containsKey("retailer_name")) {
            String name = p.get("retailer_name").trim();
            int space = name.indexOf(' ');
            me.addProperty("first_name", space < 0 ? name : name.substring(0, space));
            me.addProperty("last_name", space < 0 ? "" : name.substring(space + 1).trim());
        }
        return with(reply(200, "Profile updated"), "data", one(profile()));
    }

    private JsonElement setAutoLock(Map<String, String> p) {
        String enabled = p.getOrDefault("enabled", "");
        if (!enabled.equals("0") && !enabled.equals("1")) return reply(406, "enabled must be 0 or 1");
        int grace;
        try {
            grace = Integer.parseInt(p.getOrDefault("grace_days", ""));
        } catch (NumberFormatException e) {
            grace = -1;
        }
        if (grace < 0 || grace > 60) return reply(406, "grace_days must be between 0 and 60");
        retailer().addProperty("auto_lock_enabled", enabled);
        retailer().addProperty("auto_lock_grace_days", String.valueOf(grace));
        return reply(200, "Saved");
    }

    private JsonElement updatePhoto(Map<String, String> p) {
        byte[] image;
        try {
            image = Base64.getDecoder().decode(p.getOrDefault("image", "").replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return reply(406, "Image is not valid base64");
        }
        if (image.length == 0) return reply(406, "Image is empty");
        String path = "uploads/retailer/" + str(retailer(), "id") + "_" + ++photoUploads + ".jpg";
        files.put(path, image);
        retailer().addProperty("profile_image", baseUrl() + path);
        JsonObject out = reply(200, "Photo updated");
        out.addProperty("profile_image", baseUrl() + path);
        return out;
    }

    private JsonElement setMpin(Map<String, String> p) {
        String mpin = p.getOrDefault("mpin", "");
        if (!mpin.matches("[0-9]{4}")) return reply(406, "PIN must be exactly 4 digits");
        retailer().addProperty("mpin", mpin);
        return reply(200, "PIN set");
    }

    /** The banners with their image paths made into this server's URLs. */
    private JsonArray banners() {
        JsonArray out = array("banners").deepCopy();
        for (JsonElement e : out) e.getAsJsonObject().addProperty("image_url", baseUrl() + str(e.getAsJsonObject(), "image_url"));
        return out;
    }

    /** A plain banner image: one solid colour. */
    private static byte[] png(int argb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(720, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, argb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- helpers

    private JsonObject retailer() {
        return state.getAsJsonObject("retailer");
    }

    private JsonArray array(String name) {
        if (!state.has(name)) state.add(name, new JsonArray());
        return state.getAsJsonArray(name);
    }

    /** The retailer without its secrets, every plain value as a string, plus the current login_token. */
    private JsonObject profile() {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : retailer().entrySet()) {
            if (e.getKey().equals("password") || e.getKey().equals("mpin")) continue;
            JsonElement v = e.getValue();
            out.add(e.getKey(), v.isJsonPrimitive() ? new JsonPrimitive(v.getAsString()) : v.deepCopy());
        }
        out.addProperty("login_token", loginToken == null ? "" : loginToken);
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || !v.isJsonPrimitive() ? "" : v.getAsString();
    }

    private static JsonObject reply(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        if (message != null) out.addProperty("message", message);
        return out;
    }

    private static JsonObject with(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    private static JsonObject data(JsonElement value) {
        return with(reply(200, null), "data", value);
    }

    private static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }
}
