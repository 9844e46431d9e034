/*
 * Stand-in for the app's backend server, which cannot be had here. It answers the "serv/" API that
 * dev.ttx.api.service.ApiService declares (only the endpoints the app's jobs call, see Api) and serves
 * the files those calls store or make under "src/images/" and "src/file/". Data is held in memory as
 * Gson trees, loaded at start from the seed file (stubs/backend/seed.json).
 *
 * Wire format: every /serv/ call is a POST (form-urlencoded or multipart); login (authen/loginTTx) gives a
 * token, every other call needs "Authorization: Basic <token>" (else HTTP 401 {"error":"UNAUTHORIZED"}),
 * except deleteToken, which the app sends when no one is logged in.
 * Answers are HTTP 200 {"data": ...}; errors HTTP 400 {"error": "<CODE>"}. Dates are "yyyy-MM-dd HH:mm:ss".
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** An endpoint: gets the parsed request, returns the whole answer body. */
    interface Handler {
        JsonObject handle(Req r) throws Exception;
    }

    /** An answer other than 200: the HTTP status and body {"error": code}. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String code) {
            super(code);
            this.status = status;
        }

        Fail(String code) {
            this(400, code);
        }
    }

    /** A multipart part (a file when filename is set). */
    static class Upload {
        String name, filename;
        byte[] bytes;
    }

    /** A parsed request: text fields, uploaded files, the caller (null for login), the rest of a prefix route. */
    static class Req {
        final Map<String, String> fields = new HashMap<>();
        final List<Upload> files = new ArrayList<>();
        JsonObject user;
        String rest;

        String field(String k) {
            return fields.get(k);
        }

        int intField(String k) {
            String v = field(k);
            if (v == null || v.trim().isEmpty()) return 0;
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail("ERR_INVALID_" + k.toUpperCase());
            }
        }

        boolean boolField(String k) {
            return "true".equalsIgnoreCase(field(k)) || "1".equals(field(k));
        }

        /** The first part that carries a file, or HTTP 400 ERR_FILE_NOT_FOUND. */
        Upload file() {
            for (Upload u : files) if (u.filename != null) return u;
            throw new Fail("ERR_FILE_NOT_FOUND");
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final JsonObject data;
    private final File filesDir;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    private BackendServer(File seedFile) throws IOException {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        for (String k : new String[]{"users", "hubs", "vehicles", "drivers", "rejectRemarks", "jobs", "trips",
                "lineHauls", "notifications", "trackingPings", "zonePings"}) {
            if (!data.has(k)) data.add(k, new JsonArray());
        }
        if (!data.has("firebaseTokens")) data.add("firebaseTokens", new JsonObject());
        filesDir = Files.createTempDirectory("ttx-backend-files").toFile();
        new Api(this);
    }

    /** Loads the seed and listens on 127.0.0.1:port. */
    public static BackendServer start(int port, File seedFile) throws IOException {
        BackendServer s = new BackendServer(seedFile);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext("/", s::serve);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    /** Stops listening and removes the files directory. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (java.util.stream.Stream<java.nio.file.Path> walk = Files.walk(filesDir.toPath())) {
            walk.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File seed = new File(args.length > 1 ? args[1] : "stubs/backend/seed.json");
        BackendServer s = start(port, seed);
        System.out.println("Stand-in backend listening on " + s.baseUrl() + " (seed " + seed + ", files " + s.filesDir() + ")");
    }

    // ---- Accessors for tests (the live store; read it between calls) ----

    /** The whole store: users, hubs, vehicles, drivers, rejectRemarks, jobs, trips, lineHauls, notifications,
     *  firebaseTokens (device -> token), trackingPings, zonePings. */
    public synchronized JsonObject data() {
        return data;
    }

    public synchronized JsonObject job(int pacId) {
        return Api.find(data.getAsJsonArray("jobs"), "pacId", pacId);
    }

    public synchronized JsonObject trip(int rtId) {
        return Api.find(data.getAsJsonArray("trips"), "rtId", rtId);
    }

    public synchronized JsonArray trips() {
        return data.getAsJsonArray("trips");
    }

    public synchronized JsonArray lineHauls() {
        return data.getAsJsonArray("lineHauls");
    }

    public synchronized JsonArray notifications() {
        return data.getAsJsonArray("notifications");
    }

    /** The firebase token stored for a device, or null. */
    public synchronized String firebaseToken(String deviceId) {
        JsonElement e = data.getAsJsonObject("firebaseTokens").get(deviceId);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public synchronized JsonArray trackingPings() {
        return data.getAsJsonArray("trackingPings");
    }

    public synchronized JsonArray zonePings() {
        return data.getAsJsonArray("zonePings");
    }

    /** Where uploads and made PDFs are stored: images/... and file/... (a fresh temp directory per start, removed by stop()). */
    public File filesDir() {
        return filesDir;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/", the app's server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** A new token for the user, as login gives. */
    public synchronized String issueToken(String username) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, username);
        return token;
    }

    // ---- Plumbing ----

    void on(String path, Handler h) {
        routes.put(path, h);
    }

    /** Writes bytes to filesDir/rel (rel starts with "images/" or "file/"). */
    void store(String rel, byte[] bytes) throws IOException {
        File f = new File(filesDir, rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
    }

    void delete(String rel) {
        new File(filesDir, rel).delete();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/src/images/") || path.startsWith("/src/file/")) {
                serveFile(ex, path.substring("/src/".length()));
                return;
            }
            if (!path.startsWith("/serv/")) throw new Fail(404, "NOT_FOUND");
            String p = path.substring("/serv/".length());
            Handler h = routes.get(p);
            String rest = null;
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                if (h == null && e.getKey().endsWith("/") && p.startsWith(e.getKey())) {
                    h = e.getValue();
                    rest = p.substring(e.getKey().length());
                }
            }
            if (h == null) throw new Fail(404, "NOT_FOUND");
            Req r = parse(ex);
            r.rest = rest;
            JsonObject body;
            synchronized (this) {
                if (!p.equals("authen/loginTTx") && !p.equals("mobile/firebase/deleteToken")) r.user = caller(ex.getRequestHeaders().getFirst("Authorization"));
                body = h.handle(r);
            }
            send(ex, 200, body);
        } catch (Fail f) {
            send(ex, f.status, Api.error(f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, Api.error(String.valueOf(e)));
        }
    }

    private JsonObject caller(String auth) {
        String token = auth != null && auth.startsWith("Basic ") ? auth.substring(6).trim() : null;
        String username = token == null ? null : tokens.get(token);
        JsonObject user = username == null ? null : Api.find(data.getAsJsonArray("users"), "username", username);
        if (user == null) throw new Fail(401, "UNAUTHORIZED");
        return user;
    }

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        File f = new File(filesDir, rel);
        if (!f.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator) || !f.isFile()) {
            throw new Fail(404, "NOT_FOUND");
        }
        String n = f.getName().toLowerCase();
        ex.getResponseHeaders().set("Content-Type", n.endsWith(".pdf") ? "application/pdf"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".png") ? "image/png" : "application/octet-stream");
        byte[] bytes = Files.readAllBytes(f.toPath());
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(r, body, type);
        } else {
            String query = ex.getRequestURI().getRawQuery();
            parseForm(r, query);
            parseForm(r, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void parseForm(Req r, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            r.fields.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data as okhttp writes it: "--boundary\r\n", headers, "\r\n\r\n", content, "\r\n", ... "--boundary--". */
    private static void parseMultipart(Req r, byte[] body, String type) {
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            Upload u = new Upload();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    u.name = param(line, "name");
                    u.filename = param(line, "filename");
                }
            }
            int end = next - 2; // CRLF before the next delimiter
            u.bytes = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, u.bytes, 0, u.bytes.length);
            if (u.filename != null) r.files.add(u);
            else if (u.name != null) r.fields.put(u.name, new String(u.bytes, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String param(String header, String name) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(name + "=")) return p.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
