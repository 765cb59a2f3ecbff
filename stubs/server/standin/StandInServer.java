// Stand-in for the servers the app reaches through networkactivity.UrlClass: the app's REST API (api/),
// the phone-number check (phone/analysis) and the Parse push service's API (parse/), in memory on loopback.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    // Same value as UrlClass.API_KEY: the Basic user name, with an empty password.
    private static final String API_KEY = "cabdigital";
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final String[] USER_FIELDS = {"FirstName", "Email", "MobileNo", "Birthday", "Gender",
            "SecurityQuestion", "SecurityAnswer", "CountryCode", "Password"};

    /** One push handed to one matching installation. */
    public static final class Delivery {
        public final JsonObject installation;
        public final JsonObject data;

        Delivery(JsonObject installation, JsonObject data) {
            this.installation = installation;
            this.data = data;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
    private final Map<String, JsonObject> tracks = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> installations = new LinkedHashMap<String, JsonObject>();
    private final List<Delivery> pushes = new ArrayList<Delivery>();
    private int lastUserId;
    /** While true, every request is closed unanswered, as by a server that has gone away. */
    public volatile boolean down;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stand-in server at " + server.baseUrl());
        Thread.currentThread().join();
    }

    public synchronized List<JsonObject> users() {
        return copies(users.values());
    }

    /** Stores a user as POST api/users does (less its duplicate-email check); returns the stored user. */
    public synchronized JsonObject addUser(JsonObject sent) {
        JsonObject user = new JsonObject();
        user.addProperty("UserId", ++lastUserId);
        for (String key : USER_FIELDS) user.addProperty(key, "");
        user.addProperty("LastName", "");
        user.addProperty("Lastname", "");
        user.addProperty("IsEnabled", 1);
        write(user, sent);
        users.put(lastUserId, user);
        return user.deepCopy();
    }

    /** The user's last position as GET api/track/<id> answers it, or null. */
    public synchronized JsonObject track(String userId) {
        JsonObject t = tracks.get(userId);
        return t == null ? null : t.deepCopy();
    }

    public synchronized List<JsonObject> installations() {
        return copies(installations.values());
    }

    public synchronized List<Delivery> pushes() {
        return new ArrayList<Delivery>(pushes);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (down) return;
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            Object[] reply;
            // Only api/ paths are checked, so parse/ requests pass with no application id or key
            // header, unlike Parse, which refuses requests without an application id.
            if (path.startsWith("/api/") && !authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + API_KEY + "\"");
                reply = text(401, "Authorization has been denied for this request.");
            } else {
                try {
                    synchronized (this) {
                        reply = route(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), body);
                    }
                } catch (RuntimeException e) {
                    reply = text(400, "bad request: " + e);
                }
            }
            byte[] bytes = ((String) reply[2]).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply[1] + "; charset=utf-8");
            ex.sendResponseHeaders((Integer) reply[0], bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        } finally {
            ex.close();
        }
    }

    private Object[] route(String method, String path, String query, String body) {
        if (path.equals("/api/users")) {
            if (method.equals("GET")) {
                JsonArray all = new JsonArray();
                for (JsonObject u : users.values()) all.add(u);
                return json(200, all);
            }
            if (method.equals("POST")) {
                JsonObject sent = obj(body);
                if (sent.has("Email") && byEmail(sent.get("Email").getAsString()) != null) {
                    return text(409, "user already exists");
                }
                return json(200, addUser(sent));
            }
        } else if (path.startsWith("/api/users/email/") && method.equals("GET")) {
            JsonObject user = byEmail(path.substring("/api/users/email/".length()));
            return user == null ? text(200, "invalid email id") : json(200, user);
        } else if (path.startsWith("/api/users/")) {
            String id = path.substring("/api/users/".length());
            JsonObject user = id.matches("\\d{1,9}") ? users.get(Integer.parseInt(id)) : null;
            if (user == null) return text(404, "invalid user id");
            if (method.equals("PUT")) {
                write(user, obj(body));
                return json(200, user);
            }
            if (method.equals("GET")) return json(200, user);
        } else if (path.equals("/api/friends") && method.equals("POST")) {
            List<String> sent = new ArrayList<String>();
            for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
                sent.add(e.getAsJsonObject().get("MobileNo").getAsString().trim());
            }
            JsonArray matches = new JsonArray();
            for (JsonObject u : users.values()) {
                if (sent.contains(u.get("MobileNo").getAsString().trim())) {
                    JsonObject m = new JsonObject();
                    m.add("MobileNo", u.get("MobileNo"));
                    m.add("UserId", u.get("UserId"));
                    matches.add(m);
                }
            }
            return json(200, matches);
        } else if (path.equals("/api/track") && method.equals("POST")) {
            JsonObject sent = obj(body);
            JsonObject t = new JsonObject();
            t.addProperty("UserId", sent.get("UserId").getAsString());
            t.addProperty("Latitude", sent.get("Latitude").getAsString());
            t.addProperty("Logitude", sent.get("Logitude").getAsString());
            t.addProperty("ModifiedDate", now());
            tracks.put(t.get("UserId").getAsString(), t);
            JsonObject status = new JsonObject();
            status.addProperty("status", "success");
            return json(200, status);
        } else if (path.startsWith("/api/track/") && method.equals("GET")) {
            JsonObject t = tracks.get(path.substring("/api/track/".length()));
            return json(200, t == null ? new JsonObject() : t);
        } else if (path.equals("/phone/analysis") && method.equals("GET")) {
            Map<String, String> q = params(query);
            boolean valid;
            try {
                PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                valid = util.isValidNumber(util.parse(q.get("telephone"), q.get("country")));
            } catch (NumberParseException e) {
                valid = false;
            }
            JsonObject r = new JsonObject();
            r.addProperty("valid", String.valueOf(valid));
            return json(200, r);
        } else if (path.equals("/parse/classes/_Installation") && method.equals("POST")) {
            JsonObject sent = obj(body);
            JsonObject inst = null;
            for (JsonObject i : installations.values()) {
                if (sent.has("installationId") && sent.get("installationId").equals(i.get("installationId"))) inst = i;
            }
            boolean created = inst == null;
            if (created) {
                inst = new JsonObject();
                inst.addProperty("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 10));
                inst.addProperty("createdAt", now());
                installations.put(inst.get("objectId").getAsString(), inst);
            }
            merge(inst, sent);
            JsonObject r = new JsonObject();
            r.add("objectId", inst.get("objectId"));
            r.add("createdAt", inst.get("createdAt"));
            return json(created ? 201 : 200, r);
        } else if (path.startsWith("/parse/classes/_Installation/") && method.equals("PUT")) {
            JsonObject inst = installations.get(path.substring("/parse/classes/_Installation/".length()));
            JsonObject r = new JsonObject();
            if (inst == null) {
                r.addProperty("code", 101);
                r.addProperty("error", "object not found for update");
                return json(404, r);
            }
            merge(inst, obj(body));
            r.add("updatedAt", inst.get("updatedAt"));
            return json(200, r);
        } else if (path.equals("/parse/push") && method.equals("POST")) {
            JsonObject sent = obj(body);
            JsonObject where = sent.has("where") ? sent.getAsJsonObject("where") : new JsonObject();
            JsonObject data = sent.has("data") ? sent.getAsJsonObject("data") : new JsonObject();
            for (JsonObject inst : installations.values()) {
                boolean match = !sent.has("channels") || in(inst.get("channels"), sent.getAsJsonArray("channels"));
                for (Map.Entry<String, JsonElement> c : where.entrySet()) {
                    JsonElement cond = c.getValue();
                    JsonElement have = inst.get(c.getKey());
                    // Only channels, plain equality and $in are matched, and any other Parse query
                    // operator, such as $ne or $exists, is compared as a literal value, unlike
                    // Parse, which evaluates it.
                    if (cond.isJsonObject() && cond.getAsJsonObject().has("$in")) {
                        match &= in(have, cond.getAsJsonObject().getAsJsonArray("$in"));
                    } else {
                        match &= cond.equals(have);
                    }
                }
                // The push is only recorded as a Delivery for tests to read and nothing reaches a
                // device, whereas Parse delivers it.
                if (match) pushes.add(new Delivery(inst.deepCopy(), data.deepCopy()));
            }
            JsonObject r = new JsonObject();
            r.addProperty("result", true);
            return json(200, r);
        }
        return text(404, "not found: " + method + " " + path);
    }

    private JsonObject byEmail(String email) {
        for (JsonObject u : users.values()) {
            if (u.get("Email").getAsString().equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    // Copies the user fields sent; LastName and Lastname are both kept, whichever spelling was sent.
    private static void write(JsonObject user, JsonObject sent) {
        if (sent.has("IsEnabled")) user.addProperty("IsEnabled", sent.get("IsEnabled").getAsInt());
        for (String key : USER_FIELDS) {
            if (sent.has(key) && !sent.get(key).isJsonNull()) user.addProperty(key, sent.get(key).getAsString());
        }
        JsonElement last = sent.has("LastName") ? sent.get("LastName") : sent.get("Lastname");
        if (last != null && !last.isJsonNull()) {
            user.addProperty("LastName", last.getAsString());
            user.addProperty("Lastname", last.getAsString());
        }
        user.addProperty("ModifiedDate", now());
    }

    // Parse sends plain values, or {"__op":"Delete"} to remove a field.
    private static void merge(JsonObject inst, JsonObject sent) {
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
            JsonElement v = e.getValue();
            // Only the Delete op is understood, and other __op objects such as Increment are
            // stored as they were sent, unlike Parse, which applies them.
            if (v.isJsonObject() && v.getAsJsonObject().has("__op")
                    && v.getAsJsonObject().get("__op").getAsString().equals("Delete")) {
                inst.remove(e.getKey());
            } else if (!e.getKey().equals("objectId") && !e.getKey().equals("createdAt")) {
                inst.add(e.getKey(), v);
            }
        }
        inst.addProperty("updatedAt", now());
    }

    // A value, or any element of an array value, among the options.
    private static boolean in(JsonElement have, JsonArray options) {
        if (have == null) return false;
        if (!have.isJsonArray()) return options.contains(have);
        for (JsonElement e : have.getAsJsonArray()) {
            if (options.contains(e)) return true;
        }
        return false;
    }

    private static boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) return false;
        try {
            String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            return pair.equals(API_KEY + ":");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // Percent-decoding only: a '+' in the number stays a '+'.
    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static List<JsonObject> copies(Collection<JsonObject> objects) {
        List<JsonObject> copy = new ArrayList<JsonObject>();
        for (JsonObject o : objects) copy.add(o.deepCopy());
        return copy;
    }

    private static JsonObject obj(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static String now() {
        return ISO.format(Instant.now());
    }

    private static Object[] json(int code, JsonElement body) {
        return new Object[]{code, "application/json", body.toString()};
    }

    private static Object[] text(int code, String body) {
        return new Object[]{code, "text/plain", body};
    }
}
