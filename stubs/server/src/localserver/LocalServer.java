/*
 * Stand-in for the app's servers (services.example, epos.example and the shop-location server):
 * a small HTTP server on the loopback address only, for runs and tests on this machine. It is not
 * the real service; it does the work that the app's requests ask for from a seed data file
 * (seed.json beside it) and from what the app saves, kept in memory.
 *
 * Protocol, as the app's callers use it: init.php opens a session and answers initKey (32 ASCII
 * characters), initIv (16) and an opaque initHash. Every other request names its session by
 * initHash; each field is Base64(AES/CBC/PKCS5(iv = session IV, key = session key, plain text)),
 * as CryptoUtils.aesEncrypt encrypts it. A field that does not decrypt so stays as sent (some are
 * sent plain). The plain "activity" picks the action; a success answers a new initKey, and every
 * key the session handed out is still taken, since a run of requests may leave under one key.
 *
 * Run alone: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=localserver.LocalServer -Dexec.args=8080
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LocalServer {

    /** The setting that points the app's server addresses at this server (see ApiUrls.server). */
    public static final String SETTING = "enterationcard.server";
    /** The JNI stand-in stubs/keys answers each native getter with this prefix plus its name. */
    public static final String KEYS_PREFIX = "enterationcard.";

    /**
     * One request: its path, its fields decrypted, the fields as sent (for a field encrypted with
     * another key than the session's), and its session (null for init.php and plain calls).
     */
    public static class Request {
        public final String path;
        public final Map<String, String> fields;
        public final Map<String, String> raw;
        public final Session session;

        Request(String path, Map<String, String> fields, Map<String, String> raw, Session session) {
            this.path = path;
            this.fields = fields;
            this.raw = raw;
            this.session = session;
        }

        public String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }
    }

    /** An action answers a request with the JSON text that the app reads. */
    public interface Action {
        Object run(LocalServer server, Request request) throws Exception;
    }

    public static class Session {
        public final String hash;
        public final String iv;
        volatile String key;
        /** Every key this session has handed out, newest first. */
        final Deque<String> keys = new ConcurrentLinkedDeque<>();
        /** What a login or lookup has tied to this session (card number, user...). */
        public final Map<String, String> values = new ConcurrentHashMap<>();

        Session(String hash, String key, String iv) {
            this.hash = hash;
            this.key = key;
            this.iv = iv;
            keys.push(key);
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final HttpServer http;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Action> actions = new HashMap<>();
    /** Seed data and what the app saved: top-level names hold arrays of records. */
    public final JSONObject store;
    /** Values of the native getters (plain text; the JNI stand-in hands them out Base64-encoded). */
    public final Map<String, String> nativeValues = new LinkedHashMap<>();

    public LocalServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        store = new JSONObject(read(LocalServer.class.getResourceAsStream("/seed.json")));
        String iv = randomText(16);
        nativeValues.put("getNativeKey", randomText(32));
        nativeValues.put("getNativeKey1", randomText(32));
        nativeValues.put("getNativeiv", iv);
        nativeValues.put("getNativeDKey1", randomText(32));
        nativeValues.put("getNativeDiv", randomText(16));
        CitizenActions.register(this);
        EservicesActions.register(this);
        UploadActions.register(this);
        Services1Actions.register(this);
        Services2Actions.register(this);
        Services3Actions.register(this);
        NewCardActions.register(this);
        OtherActions.register(this);
    }

    /** Adds the records of a seed data file (a JSON object of arrays) beside seed.json to the store. */
    public void seed(String resource) throws Exception {
        JSONObject more = new JSONObject(read(LocalServer.class.getResourceAsStream("/" + resource)));
        for (java.util.Iterator<String> names = more.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONArray records = more.getJSONArray(name);
            for (int i = 0; i < records.length(); i++) {
                table(name).put(records.get(i));
            }
        }
    }

    /** Starts a server on the given port (0: a free one) and points the app's setting at it. */
    public static LocalServer start(int port) throws Exception {
        LocalServer server = new LocalServer(port);
        server.http.start();
        server.publish();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Sets the server address and the native getters' values as system properties. */
    public void publish() {
        System.setProperty(SETTING, url());
        nativeValues.put("getNativeDivCommodity", url() + "/AndroidService/AppService/MobileApp/fetchRCData/");
        for (Map.Entry<String, String> e : nativeValues.entrySet()) {
            System.setProperty(KEYS_PREFIX + e.getKey(),
                    Base64.getEncoder().encodeToString(e.getValue().getBytes(StandardCharsets.UTF_8)));
        }
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Registers the action that answers requests whose plain "activity" is name, or, where name is
     * "script.php:activity", that activity sent to that script only (it goes first), or, where name
     * starts with "/", every request whose path starts with it.
     */
    public void on(String name, Action action) {
        actions.put(name, action);
    }

    public Session session(String hash) {
        return hash == null ? null : sessions.get(hash);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        int code = 200;
        try {
            answer = String.valueOf(dispatch(exchange));
        } catch (Exception e) {
            code = 500;
            answer = e.toString();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> raw = parseForm(exchange.getRequestURI().getRawQuery());
        raw.putAll(parseForm(read(exchange.getRequestBody())));
        if (path.endsWith("/init.php")) {
            return init(raw);
        }
        Session session = session(raw.get("initHash"));
        Map<String, String> fields = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : raw.entrySet()) {
            fields.put(e.getKey(), session == null || e.getKey().equals("initHash")
                    ? e.getValue() : decrypt(session, e.getValue()));
        }
        Request request = new Request(path, fields, raw, session);
        String activity = session != null && fields.containsKey("activity") ? fields.get("activity") : null;
        Action action = activity == null ? null : actions.get(path.substring(path.lastIndexOf('/') + 1) + ":" + activity);
        if (action == null && activity != null) {
            action = actions.get(activity);
        }
        if (action == null) {
            for (Map.Entry<String, Action> e : actions.entrySet()) {
                if (e.getKey().startsWith("/") && path.startsWith(e.getKey())) {
                    action = e.getValue();
                }
            }
        }
        if (action == null) {
            return error("Invalid Activity");
        }
        return action.run(this, request);
    }

    /** init.php: a new session. deviceID arrives encrypted with the native key pair. */
    private Object init(Map<String, String> fields) throws Exception {
        String device = decryptWith(nativeValues.get("getNativeiv"), nativeValues.get("getNativeKey"),
                fields.get("deviceID"));
        if (device == null) {
            return error("Invalid Device");
        }
        Session session = new Session(randomHex(32), randomText(32), randomText(16));
        session.values.put("deviceID", device);
        sessions.put(session.hash, session);
        JSONObject data = new JSONObject();
        data.put("initKey", session.key);
        data.put("initIv", session.iv);
        data.put("initHash", session.hash);
        data.put("services", "");
        data.put("secUrl", url() + "/rcMob/mobileApp_login.php");
        data.put("fileSearchUrl", url() + "/rcMob/mobileApp_fileSearch.php");
        return new JSONObject().put("status", "success").put("data", data);
    }

    /** A success: status "success", the data given, and the session's next key. */
    public JSONObject success(Session session, Object data) throws Exception {
        JSONObject reply = new JSONObject().put("status", "success").put("data", data);
        if (session != null) {
            String next = randomText(32);
            session.key = next;
            session.keys.push(next);
            reply.put("initKey", next);
        }
        return reply;
    }

    /** An error as the app reads it: status "error" with data.errorMessage. */
    public static JSONObject error(String message) throws Exception {
        return new JSONObject().put("status", "error").put("data", new JSONObject().put("errorMessage", message));
    }

    /** The records of one top-level name of the store (created empty when missing). */
    public JSONArray table(String name) throws Exception {
        if (!store.has(name)) {
            store.put(name, new JSONArray());
        }
        return store.getJSONArray(name);
    }

    /** The records of a table whose fields equal the given name/value pairs. */
    public JSONArray find(String table, String... pairs) throws Exception {
        JSONArray all = table(table);
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject record = all.getJSONObject(i);
            boolean match = true;
            for (int p = 0; p + 1 < pairs.length; p += 2) {
                match &= pairs[p + 1].equals(record.optString(pairs[p]));
            }
            if (match) {
                found.put(record);
            }
        }
        return found;
    }

    /** The first of some records, or null. */
    public static JSONObject first(JSONArray records) throws Exception {
        return records.length() == 0 ? null : records.getJSONObject(0);
    }

    /** Records as the callers read them: pairs of (name in the reply, field of the record). */
    public static JSONArray rows(JSONArray records, String... names) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject row = new JSONObject();
            for (int n = 0; n + 1 < names.length; n += 2) {
                row.put(names[n], records.getJSONObject(i).optString(names[n + 1]));
            }
            rows.put(row);
        }
        return rows;
    }

    private String decrypt(Session session, String value) {
        for (String key : session.keys) {
            String plain = decryptWith(session.iv, key, value);
            if (plain != null) {
                return plain;
            }
        }
        return value;
    }

    /** AES/CBC/PKCS5 of Base64 text with a raw IV and key, as CryptoUtils.aesEncrypt made it; null if it is not. */
    public static String decryptWith(String iv, String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            // Strict UTF-8: a wrong key whose padding happens to fit gives bytes that are not text.
            return StandardCharsets.UTF_8.newDecoder().decode(
                    ByteBuffer.wrap(cipher.doFinal(Base64.getMimeDecoder().decode(value)))).toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String randomText(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        return text.toString();
    }

    static String randomHex(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return text.toString();
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Local server at " + server.url() + "; give the app these settings:");
        System.out.println("-D" + SETTING + "=" + server.url());
        for (String name : server.nativeValues.keySet()) {
            System.out.println("-D" + KEYS_PREFIX + name + "=" + System.getProperty(KEYS_PREFIX + name));
        }
    }
}
