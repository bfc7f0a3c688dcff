/*
 * handle joins the raw query and the form body into one parameter map, where a body value replaces
 * a query value of the same name, then runs answer while holding the class lock, the same lock the
 * public static methods take, so the member, OTP and deletion maps are touched by one caller at a
 * time. An unknown call gets a 404 with an empty object, and a runtime exception while decoding or
 * answering gets code 00001. start loads data.json only when nothing is loaded yet, and reset
 * reloads it and reseeds the members, setting nextId one past the highest seeded id. Each call in
 * MEMBER_CALLS needs a user_id that names a stored member, otherwise it returns 00002. view works
 * out points, VIP progress and tier from the stored transactions each time it runs.
 */
package com.ixlenor.bench.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the loyalty backend, run in-process by the tests and the start command. It answers
 * RequestProxy's form POSTs to /api/{call} with {RESULT, MESSAGE, ERROR_CODE, DATA}. Accounts,
 * OTPs, consent, brand choice, profile pictures and deletions are kept in memory; the catalogue
 * and the seeded members are read from data.json (system property bench.server.data). OTPs are not
 * sent anywhere: lastOtp(mobile) reads the code a number was last sent.
 */
public final class BackendServer {

    private static final Set<String> MEMBER_CALLS = Set.of("deleteAccount", "getTransactionHistory", "getUserBrands",
            "getUserConsent", "getUserData", "getUserEventPassDetails", "getUserEventPasses", "getUserVouchers",
            "saveBrands", "updateProfile", "updateProfileImage");
    private static final String[] PROFILE = {"first_name", "last_name", "gender", "mobile", "email", "address",
            "country", "province", "city", "birthdate", "provider", "uid", "fid"};
    private static final String[][] UNIQUE = {{"email", "email address"}, {"mobile", "mobile number"}, {"uid", "sign-in account"}};
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static JsonObject data;
    private static final Map<String, JsonObject> members = new LinkedHashMap<>();
    /** mobile to {code, expiry millis} of the OTP waiting to be verified */
    private static final Map<String, String[]> otps = new HashMap<>();
    /** mobile to the last code sent, as an SMS inbox would show it */
    private static final Map<String, String> outbox = new HashMap<>();
    /** deleted member id to the reason given */
    private static final Map<String, String> deleted = new HashMap<>();
    private static int nextId;

    private BackendServer() {}

    /** Starts on 127.0.0.1 and the port in bench.server.port (8089); does nothing if running. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        if (data == null) {
            reset();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("bench.server.port", 8089)), 0);
        server.createContext("/api/", BackendServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Back to the state in data.json: seeded members only, no OTPs, no deletions. */
    public static synchronized void reset() {
        try {
            data = JsonParser.parseString(Files.readString(Paths.get(System.getProperty("bench.server.data", "stubs/server/data.json")))).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        members.clear();
        otps.clear();
        outbox.clear();
        deleted.clear();
        nextId = 1;
        for (JsonElement e : data.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            members.put(str(m, "id"), m);
            nextId = Math.max(nextId, m.get("id").getAsInt() + 1);
        }
    }

    public static synchronized String lastOtp(String mobile) {
        return outbox.get(mobile);
    }

    /** A copy of the stored member with this id, email, mobile or Firebase uid, or null. */
    public static synchronized JsonObject member(String key) {
        JsonObject m = members.get(key);
        for (String[] f : UNIQUE) {
            m = m != null ? m : find(f[0], key);
        }
        return m == null ? null : m.deepCopy();
    }

    public static synchronized String deletedReason(String userId) {
        return deleted.get(userId);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Backend replacement on http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject reply;
        try {
            for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            synchronized (BackendServer.class) {
                reply = answer(ex.getRequestURI().getPath().substring("/api/".length()), p);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error("00001", "The request could not be read.");
        }
        byte[] out = (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private static JsonObject answer(String call, Map<String, String> p) {
        JsonObject m = members.get(p.getOrDefault("user_id", ""));
        if (MEMBER_CALLS.contains(call) && m == null) {
            return error("00002", "No account found for this user.");
        }
        JsonObject d = new JsonObject();
        switch (call) {
            case "getContent": {
                JsonArray a = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("content")) {
                    if (str(e.getAsJsonObject(), "key").equals(p.get("key"))) {
                        a.add(e);
                    }
                }
                return ok(a);
            }
            case "getMemberPrivileges":
                return ok(data.get("privileges"));
            case "getBrands":
                return ok(data.get("brands"));
            case "getStores": {
                JsonArray a = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("stores")) {
                    JsonObject s = e.getAsJsonObject().deepCopy();
                    s.addProperty("brand_name", str(byId(data.getAsJsonArray("brands"), str(s, "brand_id")), "name"));
                    a.add(s);
                }
                return ok(a);
            }
            case "getFeaturedPromos":
            case "getAllPromos": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("promos")) {
                    JsonObject promo = e.getAsJsonObject().deepCopy();
                    LocalDate today = LocalDate.now();
                    if ((call.equals("getAllPromos") || promo.get("featured").getAsInt() == 1)
                            && !today.isBefore(LocalDate.parse(str(promo, "start_date"))) && !today.isAfter(LocalDate.parse(str(promo, "expiry_date")))) {
                        promo.remove("html");
                        list.add(promo);
                    }
                }
                list.sort(Comparator.comparingInt(o -> o.get("sequence_number").getAsInt()));
                JsonArray a = new JsonArray();
                list.forEach(a::add);
                return ok(a);
            }
            case "getPromoDetails": {
                JsonObject promo = byId(data.getAsJsonArray("promos"), p.get("promo_id"));
                if (promo == null) {
                    return error("00006", "Promo not found.");
                }
                d.add("id", promo.get("id"));
                d.add("html", promo.get("html"));
                return ok(d);
            }
            case "createAccount": {
                for (String[] f : UNIQUE) {
                    if (find(f[0], p.get(f[0])) != null) {
                        return error("00003", "An account with this " + f[1] + " already exists.");
                    }
                }
                m = new JsonObject();
                m.addProperty("id", nextId++);
                for (String f : PROFILE) {
                    m.addProperty(f, p.getOrDefault(f, ""));
                }
                m.addProperty("consent", number(p.get("consent")));
                m.addProperty("marketing_consent", number(p.get("marketing_consent")));
                m.addProperty("card_number", String.format("8800%012d", m.get("id").getAsInt()));
                m.addProperty("referral_code", randomCode());
                JsonObject referrer = find("referral_code", p.get("referral_code"));
                if (referrer != null) {
                    m.add("referred_by", referrer.get("id"));
                }
                m.add("brands", JsonNull.INSTANCE);
                m.addProperty("points_used", 0);
                m.addProperty("user_image", "");
                m.addProperty("date_created", now());
                m.add("transactions", new JsonArray());
                m.add("vouchers", new JsonArray());
                m.add("event_passes", new JsonArray());
                members.put(str(m, "id"), m);
                d = view(m);
                d.add("old_user_topics", new JsonArray());
                d.add("topics", topics(m));
                return ok(d);
            }
            case "login":
            case "loginWithMobileNumber": {
                m = call.equals("login") ? find("uid", p.get("uid")) : find("mobile", p.get("mobile"));
                if (m == null) {
                    return error("00002", "No account is registered for this " + (call.equals("login") ? "sign-in." : "mobile number."));
                }
                for (String f : new String[]{"fid", "platform", "device_type"}) {
                    m.addProperty(f, p.getOrDefault(f, ""));
                }
                return ok(view(m));
            }
            case "getUserData":
                if (!p.getOrDefault("fid", "").isEmpty()) {
                    m.addProperty("fid", p.get("fid"));
                }
                return ok(view(m));
            case "updateProfile": {
                for (String[] f : UNIQUE) {
                    JsonObject other = find(f[0], p.get(f[0]));
                    if (other != null && other != m) {
                        return error("00003", "An account with this " + f[1] + " already exists.");
                    }
                }
                d.add("old_user_topics", topics(m));
                for (String f : new String[]{"first_name", "last_name", "gender", "mobile", "email", "address", "country", "province", "city"}) {
                    if (p.containsKey(f)) {
                        m.addProperty(f, p.get(f));
                    }
                }
                // the birthday is set once: an empty value keeps the stored one
                if (!p.getOrDefault("birthdate", "").isEmpty()) {
                    m.addProperty("birthdate", p.get("birthdate"));
                }
                if (p.containsKey("marketing_consent")) {
                    m.addProperty("marketing_consent", number(p.get("marketing_consent")));
                }
                m.addProperty("date_modified", now());
                d.add("topics", topics(m));
                return ok(d);
            }
            case "updateProfileImage": {
                String image = p.getOrDefault("image", "").replaceAll("\\s", "");
                try {
                    if (Base64.getDecoder().decode(image).length == 0) {
                        return error("00001", "No image received.");
                    }
                } catch (IllegalArgumentException e) {
                    return error("00001", "The image is not valid base64.");
                }
                m.addProperty("user_image", "data:image/jpeg;base64," + image);
                return ok(m.get("user_image"));
            }
            case "getUserConsent":
                m.addProperty("consent", 1);
                m.addProperty("marketing_consent", number(p.get("marketing_consent")));
                d.add("consent", m.get("consent"));
                d.add("marketing_consent", m.get("marketing_consent"));
                return ok(d);
            case "saveBrands": {
                List<String> ids = new ArrayList<>();
                for (String id : p.getOrDefault("brands", "").split(",")) {
                    if (byId(data.getAsJsonArray("brands"), id.trim()) != null && !ids.contains(id.trim())) {
                        ids.add(id.trim());
                    }
                }
                m.add("brands", ids.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(String.join(",", ids)));
            }
            // fall through: the reply is the saved choice
            case "getUserBrands":
                d.add("brands", m.get("brands"));
                return ok(d);
            case "getTransactionHistory": {
                List<JsonObject> list = new ArrayList<>();
                m.getAsJsonArray("transactions").forEach(e -> list.add(e.getAsJsonObject()));
                list.sort(Comparator.comparing((JsonObject t) -> str(t, "transdate") + str(t, "transtime")).reversed());
                JsonArray a = new JsonArray();
                list.forEach(a::add);
                return ok(a);
            }
            case "getUserVouchers":
            case "getUserEventPasses": {
                boolean vouchers = call.equals("getUserVouchers");
                JsonArray a = new JsonArray();
                for (JsonElement e : m.getAsJsonArray(vouchers ? "vouchers" : "event_passes")) {
                    JsonObject item = withStatus(e.getAsJsonObject(), vouchers);
                    // "0" asks for the usable ones, "1" for the expired or used ones
                    if (str(item, "status").equals(vouchers ? "Active" : "Upcoming") == "0".equals(p.get("type"))) {
                        a.add(item);
                    }
                }
                return ok(a);
            }
            case "getUserEventPassDetails": {
                JsonObject pass = null;
                for (JsonElement e : m.getAsJsonArray("event_passes")) {
                    pass = str(e.getAsJsonObject(), "user_voucher_id").equals(p.get("user_voucher_id")) ? withStatus(e.getAsJsonObject(), false) : pass;
                }
                if (pass == null) {
                    return error("00006", "Event pass not found.");
                }
                d.add("user_voucher_id", pass.get("user_voucher_id"));
                d.addProperty("html", "<html><body><h2>" + str(pass, "event_name") + "</h2><h3>" + str(pass, "event_pass_name")
                        + "</h3><p>" + str(pass, "event_pass_desc") + "</p><p>" + str(pass, "event_description") + "</p><p><b>When:</b> "
                        + str(pass, "event_date_time") + "<br/><b>Where:</b> " + str(pass, "venue") + "</p><p><b>Pass no.:</b> "
                        + str(pass, "user_voucher_id") + "<br/><b>Status:</b> " + str(pass, "status") + "</p></body></html>");
                return ok(d);
            }
            case "deleteAccount":
                members.remove(str(m, "id"));
                deleted.put(str(m, "id"), p.getOrDefault("reason", ""));
                return reply("1", "Your account has been deleted.", "00000", JsonNull.INSTANCE);
            case "sendOtp": {
                String mobile = p.getOrDefault("mobile", "");
                if (!mobile.matches("\\+\\d{8,15}")) {
                    return reply("0", "Please enter a valid mobile number.", "00001", JsonNull.INSTANCE);
                }
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                otps.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + 5 * 60_000)});
                outbox.put(mobile, code);
                return reply("1", "A verification code was sent to " + mobile + ".", "00000", JsonNull.INSTANCE);
            }
            case "verifyOtp": {
                String[] otp = otps.get(p.getOrDefault("mobile", ""));
                if (otp == null || Long.parseLong(otp[1]) < System.currentTimeMillis()) {
                    return reply("0", "The verification code has expired or was already used. Please request a new one.", "00005", JsonNull.INSTANCE);
                }
                if (!otp[0].equals(p.get("otp"))) {
                    return reply("0", "The verification code is incorrect.", "00004", JsonNull.INSTANCE);
                }
                otps.remove(p.get("mobile"));
                return reply("1", "Mobile number verified.", "00000", JsonNull.INSTANCE);
            }
            default:
                return null;
        }
    }

    /** The member as the app's UserData reads it, with points, VIP progress and tier worked out. */
    private static JsonObject view(JsonObject m) {
        JsonObject v = m.deepCopy();
        for (String f : new String[]{"transactions", "vouchers", "event_passes", "brands", "points_used"}) {
            v.remove(f);
        }
        int total = 0;
        for (JsonElement t : m.getAsJsonArray("transactions")) {
            total += t.getAsJsonObject().get("points").getAsInt();
        }
        int balance = total - m.get("points_used").getAsInt();
        double percent = Math.min(100.0, total * 100.0 / data.get("vip_points").getAsInt());
        boolean vip = percent >= 100;
        v.addProperty("bench_id", String.format("BN%06d", m.get("id").getAsInt()));
        v.addProperty("status", 1);
        v.addProperty("total_points", String.valueOf(total));
        v.addProperty("balance_points", String.valueOf(balance));
        v.addProperty("points_peso_equivalent", balance / data.get("points_per_peso").getAsInt());
        v.addProperty("percent_to_vip", String.valueOf(percent));
        v.addProperty("membership_tier_id", vip ? 2 : 1);
        v.addProperty("membership_level", vip ? "VIP" : "Regular");
        v.addProperty("status_text", vip ? "VIP Member" : "Regular Member");
        v.addProperty("referral_text", "Share your code " + str(m, "referral_code") + " with friends when they sign up.");
        return v;
    }

    /** The push topics the member's profile puts them in. */
    private static JsonArray topics(JsonObject m) {
        JsonArray t = new JsonArray();
        t.add("members");
        t.add("tier_" + view(m).get("membership_tier_id").getAsInt());
        for (String f : new String[]{"gender", "province", "city"}) {
            if (!str(m, f).isEmpty() && !str(m, f).equals("-1")) {
                t.add(f + "_" + str(m, f));
            }
        }
        if (m.get("marketing_consent").getAsInt() == 1) {
            t.add("marketing");
        }
        return t;
    }

    /** A copy of a voucher or event pass with its status as of now. */
    private static JsonObject withStatus(JsonObject item, boolean voucher) {
        JsonObject c = item.deepCopy();
        String used = str(item, voucher ? "redeemed_at" : "used_at");
        boolean past = voucher ? LocalDate.parse(str(item, "end_date")).isBefore(LocalDate.now())
                : LocalDateTime.parse(str(item, "event_date_time").replace(' ', 'T')).isBefore(LocalDateTime.now());
        c.addProperty("status", !used.isEmpty() ? (voucher ? "Redeemed" : "Used") : past ? "Expired" : voucher ? "Active" : "Upcoming");
        return c;
    }

    private static JsonObject find(String field, String value) {
        for (JsonObject m : value == null || value.isEmpty() ? List.<JsonObject>of() : members.values()) {
            if (field.equals("email") ? value.equalsIgnoreCase(str(m, field)) : value.equals(str(m, field))) {
                return m;
            }
        }
        return null;
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String field) {
        return o == null || !o.has(field) || o.get(field).isJsonNull() ? "" : o.get(field).getAsString();
    }

    private static int number(String s) {
        return "1".equals(s) ? 1 : 0;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String randomCode() {
        StringBuilder b = new StringBuilder();
        while (b.length() < 8) {
            b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
        }
        return b.toString();
    }

    private static JsonObject ok(JsonElement data) {
        return reply("SUCCESS", "SUCCESS", "00000", data);
    }

    private static JsonObject error(String code, String message) {
        return reply("ERROR", message, code, JsonNull.INSTANCE);
    }

    private static JsonObject reply(String result, String message, String code, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("RESULT", result);
        r.addProperty("MESSAGE", message);
        r.addProperty("ERROR_CODE", code);
        r.add("DATA", data);
        return r;
    }
}
