/*
 * StubServer: a stand-in for the app's backend, for local runs and tests. Everything lives in
 * memory (users, tokens, uploaded photos, contact messages) and is lost when it stops; the content
 * lists are read from /backend/content.json on the classpath. JDK HttpServer + Gson only.
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final List<String> PROFILE_FIELDS = Arrays.asList("full_name", "email", "address",
            "phone_number", "clinic_name", "account_type_id", "user_photo_url");
    private static final Map<Integer, String> ACCOUNT_TYPES = new TreeMap<>();
    static { ACCOUNT_TYPES.put(1, "Clinic"); ACCOUNT_TYPES.put(2, "Personal"); }
    private static final Pattern BOUNDARY = Pattern.compile("(?i);\\s*boundary=(\"[^\"]+\"|[^;\\s]+)");
    private static final Pattern PART_NAME = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

    private final int port;
    private final JsonObject content;
    private final SecureRandom random = new SecureRandom();
    // The store; every access is synchronized on this StubServer.
    private final Map<Integer, JsonObject> users = new HashMap<>();  // id -> user JSON incl. "password"
    private final Map<String, Integer> tokens = new HashMap<>();     // token -> user id
    private final Map<String, byte[]> photos = new HashMap<>();      // "users/<id>/<name>" -> bytes
    private final List<Map<String, String>> messages = new ArrayList<>();
    private int nextUserId = 1;
    private int nextTokenId = 1;
    private HttpServer server;
    private ExecutorService executor;

    /** Thrown by a handler to answer with {"message", "code"}. */
    private static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message, null, false, false); this.status = status; }
    }

    public StubServer(int port) {
        this.port = port;
        try (InputStream in = StubServer.class.getResourceAsStream("/backend/content.json")) {
            if (in == null) throw new IllegalStateException("/backend/content.json is not on the classpath");
            content = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Listens on the loopback interface (an emulator reaches it as 10.0.2.2). */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    public synchronized List<Map<String, String>> contactMessages() {
        return Collections.unmodifiableList(new ArrayList<>(messages));
    }

    public synchronized boolean hasUser(String email) {
        return findByEmail(email) != null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new StubServer(port).start();
        System.out.println("Stub backend listening on http://localhost:" + port + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement body;
        try {
            body = route(ex, readAll(ex.getRequestBody()));
        } catch (Fail f) {
            status = f.status;
            body = obj("message", f.getMessage(), "code", f.status);
        } catch (RuntimeException e) {
            status = 500;
            body = obj("message", "Server error: " + e, "code", 500);
        }
        byte[] out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private synchronized JsonElement route(HttpExchange ex, byte[] req) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();  // decoded, so a %2F in a content path is a "/"
        if (path.startsWith("/content/")) {
            allow(method, "GET");
            userOf(ex);
            JsonElement lists = content.get(path.substring("/content/".length()));
            if (lists == null || !lists.isJsonObject()) throw new Fail(404, "Not found.");
            return lists;
        }
        switch (path) {
            case "/user/register": allow(method, "POST"); return register(json(req));
            case "/user/login": allow(method, "POST"); return login(json(req));
            case "/user/profile": allow(method, "GET"); return publicUser(userOf(ex));
            case "/user/profile/update": allow(method, "POST"); return update(userOf(ex), json(req));
            case "/user/profile/photo":
                allow(method, "POST");
                return photo(userOf(ex), ex.getRequestHeaders().getFirst("Content-Type"), req);
            case "/user/account/type": allow(method, "GET"); return accountTypes();
            case "/contactus": allow(method, "POST"); userOf(ex); return contactUs(json(req));
            case "/user/delete-account": allow(method, "POST"); return deleteAccount(userOf(ex));
            default: throw new Fail(404, "Not found.");
        }
    }

    private JsonElement register(JsonObject b) {
        require(b, "full_name", "email", "password");
        checkProfile(b, null);
        JsonObject u = new JsonObject();
        u.addProperty("id", nextUserId++);
        for (String f : PROFILE_FIELDS) u.add(f, JsonNull.INSTANCE);
        copyProfile(b, u);
        u.addProperty("password", str(b, "password"));
        users.put(u.get("id").getAsInt(), u);
        return issueToken(u);
    }

    private JsonElement login(JsonObject b) {
        require(b, "email", "password");
        JsonObject u = findByEmail(str(b, "email"));
        boolean ok = u != null && u.get("password").getAsString().equals(str(b, "password"));
        if (!ok) throw new Fail(401, "Invalid email or password.");
        return issueToken(u);
    }

    private JsonElement update(JsonObject u, JsonObject b) {
        checkProfile(b, u);
        copyProfile(b, u);
        return obj("message", "Profile updated.");
    }

    private JsonElement photo(JsonObject u, String contentType, byte[] req) {
        String ct = contentType == null ? "" : contentType;
        Matcher bm = BOUNDARY.matcher(ct);
        if (!ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !bm.find()) {
            throw new Fail(422, "The photo field is required.");
        }
        // ISO-8859-1 maps bytes 1:1 to chars, so the file bytes survive the round trip.
        String body = new String(req, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + bm.group(1).replace("\"", "")))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Matcher nm = PART_NAME.matcher(headers);
            if (!nm.find() || !nm.group(1).equals("photo")) continue;
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            if (data.isEmpty()) continue;
            Matcher fm = FILE_NAME.matcher(headers);
            String name = fm.find() ? fm.group(1).replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_") : "";
            if (name.isEmpty() || name.equals(".") || name.equals("..")) name = "photo";
            String url = "users/" + u.get("id").getAsInt() + "/" + name;
            photos.put(url, data.getBytes(StandardCharsets.ISO_8859_1));
            u.addProperty("user_photo_url", url);
            return obj("user_photo_url", url);
        }
        throw new Fail(422, "The photo field is required.");
    }

    private JsonElement accountTypes() {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, String> t : ACCOUNT_TYPES.entrySet()) list.add(obj("id", t.getKey(), "name", t.getValue()));
        return list;
    }

    private JsonElement contactUs(JsonObject b) {
        require(b, "user_name", "email", "message");
        checkEmail(str(b, "email"));
        Map<String, String> m = new LinkedHashMap<>();
        for (String f : Arrays.asList("user_name", "email", "message")) m.put(f, str(b, f));
        messages.add(Collections.unmodifiableMap(m));
        return obj("message", "Thank you.");
    }

    private JsonElement deleteAccount(JsonObject u) {
        int id = u.get("id").getAsInt();
        users.remove(id);
        tokens.values().removeIf(v -> v == id);
        photos.keySet().removeIf(k -> k.startsWith("users/" + id + "/"));
        return obj("message", "Account deleted.");
    }

    private JsonObject issueToken(JsonObject u) {
        byte[] raw = new byte[30];
        random.nextBytes(raw);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        tokens.put(token, u.get("id").getAsInt());
        return obj("id", nextTokenId++, "token", token, "token_type", "Bearer", "user", publicUser(u));
    }

    private JsonObject userOf(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        Integer id = h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? tokens.get(h.substring(7).trim()) : null;
        JsonObject u = id == null ? null : users.get(id);
        if (u == null) throw new Fail(401, "Unauthenticated.");
        return u;
    }

    private JsonObject findByEmail(String email) {
        if (email == null) return null;
        for (JsonObject u : users.values()) {
            JsonElement e = u.get("email");
            if (!e.isJsonNull() && e.getAsString().trim().equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    /** Validates the profile fields present in b; self is the user being updated, or null. */
    private void checkProfile(JsonObject b, JsonObject self) {
        if (b.has("email")) {
            String email = str(b, "email");
            checkEmail(email);
            JsonObject other = findByEmail(email);
            if (other != null && other != self) throw new Fail(422, "The email has already been taken.");
        }
        JsonElement type = b.get("account_type_id");
        if (type != null && !type.isJsonNull()) {
            try {
                if (ACCOUNT_TYPES.containsKey(type.getAsInt())) return;
            } catch (RuntimeException notANumber) { /* answered below */ }
            throw new Fail(422, "The selected account type id is invalid.");
        }
    }

    private static void copyProfile(JsonObject from, JsonObject to) {
        for (String f : PROFILE_FIELDS) {
            JsonElement e = from.get(f);
            if (e == null) continue;
            if (f.equals("account_type_id") && !e.isJsonNull()) to.addProperty(f, e.getAsInt());
            else if (f.equals("email")) to.addProperty(f, str(from, f).trim());
            else to.add(f, e);
        }
    }

    private static void checkEmail(String email) {
        boolean ok = email != null && email.trim().matches("[^@\\s]+@[^@\\s]+");
        if (!ok) throw new Fail(422, "The email must be a valid email address.");
    }

    private static void require(JsonObject b, String... fields) {
        for (String f : fields) {
            String s = str(b, f);
            if (s == null || s.trim().isEmpty()) throw new Fail(422, "The " + f.replace('_', ' ') + " field is required.");
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static JsonObject publicUser(JsonObject u) {
        JsonObject copy = u.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static JsonObject json(byte[] req) {
        String s = new String(req, StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(s);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonParseException malformed) { /* answered below */ }
        throw new Fail(400, "Malformed JSON body.");
    }

    private static void allow(String method, String expected) {
        if (!method.equals(expected)) throw new Fail(405, "Method not allowed.");
    }

    /** obj("k1", v1, "k2", v2, ...) as a JSON object. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
