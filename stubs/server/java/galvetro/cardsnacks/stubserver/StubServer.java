// Local stand-in (not the real services) for what the app talks to over the network: the CardSnacks
// backend under /api/v1/, the Tenor GIF search service under /tenor/v1/ and the S3 file store under
// /files/{bucket}/{key}. It also serves its own media under /media/ and card pages under /c/.
// Loopback only; state lives in memory and is loaded fresh from stubserver/data.json on every start().
package galvetro.cardsnacks.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one loopback HTTP server whose handler logs each request, then routes it by path prefix to
 * Backend, GifSearch, FileStore, bundled media or card pages. Backend calls and test accessors
 * lock on the Backend, so they run one at a time. JSON replies pass through publicView on the way
 * out. publicView drops fields starting with "_" and prefixes relative media, file and card links
 * with the base URL.
 */
public final class StubServer {
    public static final String API = "/api/v1/", TENOR = "/tenor/v1/", FILES = "/files/", MEDIA = "/media/";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    final Backend backend;
    final GifSearch gifs;
    final FileStore files = new FileStore();
    private final List<Request> log = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, Integer> failures = new LinkedHashMap<>();
    private final Map<String, byte[]> mediaCache = new ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        JsonObject data;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json")) {
            if (in == null) throw new IOException("stubserver/data.json is not on the class path");
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        backend = new Backend(this, data);
        gifs = new GifSearch(this, data.getAsJsonArray("gifs"));
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with a fresh copy of the data. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            Thread starter = new Thread(s.http::start);   // the dispatcher inherits daemon: a forgotten stop() can't hold the JVM
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stub server on " + s.baseUrl() + " (api " + s.apiBaseUrl() + ", tenor " + s.tenorBaseUrl()
                + ", S3 endpoint " + s.filesEndpoint() + ")");
        new CountDownLatch(1).await();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
    public String apiBaseUrl() { return baseUrl() + API; }
    public String tenorBaseUrl() { return baseUrl() + TENOR; }
    /** Endpoint for the S3 client, with path-style access: objects land at /files/{bucket}/{key}. */
    public String filesEndpoint() { return baseUrl() + "/files"; }

    // ---- accessors for tests ----

    /** The last SMS code issued for this phone (any format of the same number), or null. */
    public String lastCodeFor(String phone) { synchronized (backend) { return backend.sms.get(Backend.phoneKey(phone)); } }
    /** Opens a session for a registered phone without the SMS step; returns the session token. */
    public String signIn(String phone) { synchronized (backend) { return backend.newSession(backend.userByPhone(phone)); } }
    public JsonObject user(int id) { synchronized (backend) { return copy(backend.user(id)); } }
    public JsonObject userByPhone(String phone) { synchronized (backend) { return copy(backend.userByPhone(phone)); } }
    public JsonObject userForToken(String token) {
        synchronized (backend) { Integer id = backend.sessions.get(token); return id == null ? null : copy(backend.user(id)); }
    }
    public List<JsonObject> users() { synchronized (backend) { return copies(backend.users); } }
    /** Sent/received cards (mobigrams), including server-side fields that start with "_". */
    public List<JsonObject> cards() { synchronized (backend) { return copies(backend.cards); } }
    public List<JsonObject> reminders() { synchronized (backend) { return copies(backend.reminders); } }
    public List<JsonObject> transactions() { synchronized (backend) { return copies(backend.transactions); } }
    /** Events received on log_event. */
    public List<JsonObject> events() { synchronized (backend) { return copies(backend.events); } }
    /** What signed-out devices sent (profile, app opens, attribution), by anonymous_identifier. */
    public JsonObject anonymous(String anonymousId) { synchronized (backend) { return copy(backend.anonymous.get(anonymousId)); } }
    /** Rows per page of mobigrams/received and mobigrams/sent (default 10). */
    public void pageSize(int n) { synchronized (backend) { backend.pageSize = n; } }
    /** Bytes stored by an upload, by "bucket/key" or by key alone; null if none. */
    public byte[] uploadedFile(String key) { return files.get(key); }
    public Set<String> uploadedKeys() { return files.keys(); }
    public List<Request> requests() { synchronized (log) { return new ArrayList<>(log); } }
    /** Requests whose path ends with the given suffix, e.g. "sessions/confirm". */
    public List<Request> requests(String pathSuffix) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests()) if (r.path.endsWith(pathSuffix)) out.add(r);
        return out;
    }
    /** The next request whose path ends with pathSuffix is answered with this status and an error body. */
    public void failNext(String pathSuffix, int status) { synchronized (failures) { failures.put(pathSuffix, status); } }

    // ---- HTTP plumbing ----

    /** A received request; params() holds the query parameters and the url-encoded form fields. */
    public static final class Request {
        public final String method, path;
        public final Map<String, String> query, form;
        final Headers headers;
        final byte[] body;

        Request(String method, String path, Map<String, String> query, Map<String, String> form, Headers headers, byte[] body) {
            this.method = method; this.path = path; this.query = query; this.form = form; this.headers = headers; this.body = body;
        }

        /** Form field first, then query parameter; null when absent. */
        public String param(String name) { return form.containsKey(name) ? form.get(name) : query.get(name); }
        public Map<String, String> params() { Map<String, String> m = new LinkedHashMap<>(query); m.putAll(form); return m; }
        @Override public String toString() { return method + " " + path + " " + params(); }
    }

    static final class Reply {
        final int status;
        String type;
        byte[] bytes;
        JsonElement json;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status) { this.status = status; }
        static Reply json(int status, JsonElement json) { Reply r = new Reply(status); r.json = json; return r; }
        static Reply bytes(int status, String type, byte[] bytes) { Reply r = new Reply(status); r.type = type; r.bytes = bytes; return r; }
        static Reply error(int status, String message) { JsonObject o = new JsonObject(); o.addProperty("error", message); return json(status, o); }
        Reply header(String k, String v) { headers.put(k, v); return this; }
    }

    /** Thrown by handlers to answer with an error status and {"error": message}. */
    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
        Reply reply() { return Reply.error(status, getMessage()); }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = read(ex);
            log.add(r);
            Reply reply;
            try {
                Integer failure = takeFailure(r.path);
                // Unlike the real services, a matching failNext entry replaces routing entirely.
                // The handlers never see that request, so their state is unchanged.
                reply = failure != null ? Reply.error(failure, "Simulated failure") : route(r);
            } catch (Fail f) {
                reply = f.reply();
            } catch (NumberFormatException e) {
                reply = Reply.error(422, "Invalid number: " + e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Reply.error(500, String.valueOf(e));
            }
            send(ex, reply);
        } finally {
            ex.close();
        }
    }

    private Integer takeFailure(String path) {
        synchronized (failures) {
            for (String suffix : failures.keySet())
                if (path.endsWith(suffix)) return failures.remove(suffix);
            return null;
        }
    }

    private Reply route(Request r) {
        String p = r.path;
        if (p.startsWith(API)) synchronized (backend) { return backend.handle(r, p.substring(API.length())); }
        if (p.startsWith(TENOR)) return gifs.handle(r, p.substring(TENOR.length()));
        if (p.startsWith(FILES)) return files.handle(r, p.substring(FILES.length()));
        boolean get = r.method.equals("GET") || r.method.equals("HEAD");
        if (get && p.startsWith(MEDIA)) {
            byte[] b = media(p.substring(MEDIA.length()));
            if (b == null) throw new Fail(404, "No such media: " + p);
            return Reply.bytes(200, contentType(p), b);
        }
        if (get && p.startsWith("/c/")) synchronized (backend) { return backend.webPage(p.substring(3)); }
        throw new Fail(404, "No such endpoint: " + r.method + " " + p);
    }

    private static Request read(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> form = new LinkedHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            form = parseParams(new String(body, StandardCharsets.UTF_8));
        return new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                parseParams(ex.getRequestURI().getRawQuery()), form, ex.getRequestHeaders(), body);
    }

    static Map<String, String> parseParams(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private void send(HttpExchange ex, Reply reply) throws IOException {
        byte[] bytes = reply.bytes;
        String type = reply.type;
        if (reply.json != null) {
            bytes = GSON.toJson(publicView(reply.json)).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        if (bytes == null) bytes = new byte[0];
        Headers h = ex.getResponseHeaders();
        if (type != null) h.set("Content-Type", type);
        for (Map.Entry<String, String> e : reply.headers.entrySet()) h.set(e.getKey(), e.getValue());
        if (ex.getRequestMethod().equals("HEAD")) {
            h.set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(reply.status, -1);
            return;
        }
        boolean noBody = bytes.length == 0 || reply.status == 204 || reply.status == 304;
        ex.sendResponseHeaders(reply.status, noBody ? -1 : bytes.length);
        if (!noBody) try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /** A copy without server-side fields (names starting with "_"), relative media links made absolute. */
    JsonElement publicView(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
                if (!f.getKey().startsWith("_")) o.add(f.getKey(), publicView(f.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(publicView(x));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith(MEDIA) || s.startsWith(FILES) || s.startsWith("/c/")) return new JsonPrimitive(baseUrl() + s);
        }
        return e;
    }

    /** A file of resources/stubserver/media, or null. */
    byte[] media(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("..")) return null;
        byte[] cached = mediaCache.get(name);
        if (cached != null) return cached;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/media/" + name)) {
            if (in == null) return null;
            byte[] b = readAll(in);
            mediaCache.put(name, b);
            return b;
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".m4a") || n.endsWith(".aac")) return "audio/mp4";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    static JsonObject copy(JsonObject o) { return o == null ? null : o.deepCopy(); }

    static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) out.add(o.deepCopy());
        return out;
    }
}
