// Stand-in for the publisher's CMS server (config, navigation, pages, kiosk, regions, media, login, registration, permissions, purchase), for local runs and tests.
package cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the files of a content folder by the paths the app asks for, GET and POST alike. Every
 * JSON document gets header.checksum = SHA-1 (hex) of the document as served without that field;
 * "{{host}}", "{{today}}" and "{{yesterday}}" in JSON, HTML and SVG files are filled in first.
 * The config (any document with a "config" object) also gets a "media" block computed from media/.
 * The account endpoints under auth/ work on users.json, which is never served.
 */
public final class CmsServer {
    /** The config path the app's strings point at: base_url + url_app_entry_point. */
    public static final String ENTRY_POINT = "app/config.json";
    private static final String USERS = "users.json";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final File root;

    private CmsServer(int port, File contentDir) throws IOException {
        root = contentDir.getCanonicalFile();
        if (!root.isDirectory()) throw new IOException("no content folder: " + root);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on localhost; port 0 picks a free port (see {@link #port()}). */
    public static CmsServer start(int port, File contentDir) throws IOException {
        return new CmsServer(port, contentDir);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's base_url string, e.g. "http://localhost:8089/". */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dir = args.length > 1 ? new File(args[1]) : null;
        for (String c : new String[]{"stubs/cms/content", "content", "../content", "../../content"}) {
            if (dir == null && new File(c, ENTRY_POINT).isFile()) dir = new File(c);
        }
        if (dir == null) throw new IOException("content folder not found; pass it as second argument");
        CmsServer s = start(port, dir);
        System.out.println("CMS stand-in on " + s.baseUrl() + " serving " + s.root + " (config: " + ENTRY_POINT + ")");
    }

    // ---------------------------------------------------------------- requests

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = decode(ex.getRequestURI().getRawPath()).replaceAll("^/+", "");
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            String host = "http://" + (hostHeader != null ? hostHeader : "localhost:" + port());
            Map<String, Object> params = params(ex.getRequestURI().getRawQuery(), body);
            switch (path) {
                case "auth/authenticate": oldLogin(ex, new String(body, StandardCharsets.UTF_8).trim(), host); break;
                case "auth/login": login(ex, params); break;
                case "auth/register": register(ex, params); break;
                case "auth/permissions": permissions(ex, params); break;
                case "auth/buy": sendJson(ex, 402, map("success", false, "message",
                        "Käufe laufen über den Zahlungsdienst; dieser Server berechnet nichts.")); break;
                case "suche": search(ex, String.valueOf(params.getOrDefault("q", "")), host); break;
                case "mobile": mobile(ex, params, host); break;
                case "mobile/ticker.neu": ticker(ex, path, params); break;
                case "premium/operation": premiumOperation(ex, params(new String(body, StandardCharsets.UTF_8), new byte[0])); break;
                default: serveFile(ex, path, host);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, map("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** Query parameters plus the top-level fields of a JSON request body. */
    private static Map<String, Object> params(String rawQuery, byte[] body) {
        Map<String, Object> p = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        try {
            Object o = Json.parse(new String(body, StandardCharsets.UTF_8));
            if (o instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) p.put((String) e.getKey(), e.getValue());
        } catch (RuntimeException notJson) {
            // raw bodies (old login hash, image requests) carry no parameters
        }
        return p;
    }

    private void serveFile(HttpExchange ex, String path, String host) throws IOException {
        File f = resolve(path);
        if (f == null && path.matches("media/[\\w-]+/[\\w-]+\\.json")) {
            Map<String, Object> list = mediaList(path);
            if (list != null) { sendJson(ex, 200, list); return; }
        }
        if (f == null) f = resolve(imageAlias(path));
        if (f == null && !path.contains(".")) f = resolve(path + ".json");   // the older app's API: /mobile → mobile.json
        if (f == null) { sendJson(ex, 404, map("error", "not found", "path", path)); return; }
        String name = f.getName().toLowerCase();
        if (name.endsWith(".json")) {
            send(ex, 200, "application/json; charset=utf-8", Json.write(document(f, host)).getBytes(StandardCharsets.UTF_8));
        } else if (name.endsWith(".html") || name.endsWith(".svg")) {
            String type = name.endsWith(".svg") ? "image/svg+xml" : "text/html; charset=utf-8";
            send(ex, 200, type, fill(read(f), host).getBytes(StandardCharsets.UTF_8));
        } else {
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
                    : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            send(ex, 200, type, Files.readAllBytes(f.toPath()));
        }
    }

    /** The older app's start page; the page a push names (?gonext=neg://nap/...) goes back as body.gonext, which the app opens. */
    private void mobile(HttpExchange ex, Map<String, Object> p, String host) throws IOException {
        Map<String, Object> doc = asMap(document(new File(root, "mobile.json"), host));
        if (p.get("gonext") != null) asMap(doc.get("body")).put("gonext", p.get("gonext"));
        sendJson(ex, 200, doc);
    }

    /** The older app's live ticker (FrgLongpolling, ?seit=N): the entries of the content file after the first N; "wait" when none is new. */
    private void ticker(HttpExchange ex, String path, Map<String, Object> p) throws IOException {
        List<Object> all = asList(Json.parse(read(resolve(path))));
        int seit = Math.min(Integer.parseInt(String.valueOf(p.getOrDefault("seit", "0"))), all.size());
        Map<String, Object> head = map("status", seit < all.size() ? "ok" : "wait", "param", map("seit", all.size()));
        sendJson(ex, 200, map("head", head, "body", map("eintraege", all.subList(seit, all.size()))));
    }

    /**
     * The older app's purchase check (HlpPremium posts operationtask[i][type, id, serial, ...] as a form).
     * Purchases and subscriptions are the payment service's to confirm, so every task is refused; a
     * subscription number (type restore) with a message that the app shows (nap toast).
     */
    private void premiumOperation(HttpExchange ex, Map<String, Object> form) throws IOException {
        Map<Integer, Map<String, Object>> tasks = new TreeMap<>();
        form.forEach((k, v) -> {
            Matcher m = Pattern.compile("operationtask\\[(\\d+)]\\[(\\w+)]").matcher(k);
            if (m.matches()) tasks.computeIfAbsent(Integer.valueOf(m.group(1)), i -> new LinkedHashMap<>()).put(m.group(2), v);
        });
        List<Object> replies = new ArrayList<>();
        List<Object> nap = new ArrayList<>();
        for (Map<String, Object> task : tasks.values()) {
            boolean serial = "restore".equals(task.get("type"));
            String message = serial ? "Die Abonummer " + task.get("serial") + " kann nicht bestätigt werden."
                    : "Käufe bestätigt der Zahlungsdienst; dieser Server bestätigt nichts.";
            replies.add(map("operationtask", task, "status", "error", "message", message));
            if (serial) nap.add(map("action", "toast", "param", map("text", message)));
        }
        sendJson(ex, 200, map("head", map("status", "ok"), "body", map("operationtaskreply", replies, "nap", nap)));
    }

    /** A file inside the content folder (never users.json), or null. */
    private File resolve(String path) throws IOException {
        if (path == null || path.isEmpty()) return null;
        File f = new File(root, path).getCanonicalFile();
        boolean ok = f.isFile() && f.toPath().startsWith(root.toPath()) && !f.equals(new File(root, USERS));
        return ok ? f : null;
    }

    /**
     * The app asks for images in a sized and signed form (AppUtils.buildUrlForImage):
     * ".../tok_&lt;md5&gt;/mb_w720_h1184_x0_y0_name.png". Both parts are dropped to find the file.
     */
    private static String imageAlias(String path) {
        String p = path.replaceAll("(^|/)tok_[0-9a-fA-F]+/", "$1");
        int slash = p.lastIndexOf('/') + 1;
        return p.substring(0, slash) + p.substring(slash).replaceFirst("^(mb?_)?w\\d+_h\\d+_(x-?\\d+_y-?\\d+_)?", "");
    }

    // ---------------------------------------------------------------- documents

    /** A JSON file as served: placeholders filled, media block for the config, checksum set. */
    private Object document(File f, String host) throws IOException {
        Object doc = Json.parse(fill(read(f), host));
        if (doc instanceof Map && ((Map<?, ?>) doc).containsKey("config") && !((Map<?, ?>) doc).containsKey("media")) {
            asMap(doc).put("media", mediaBlock());
        }
        return withChecksum(doc);
    }

    @SuppressWarnings("unchecked")
    private static Object withChecksum(Object doc) {
        if (!(doc instanceof Map)) return doc;
        Map<String, Object> m = (Map<String, Object>) doc;
        Object h = m.get("header");
        Map<String, Object> header = h instanceof Map ? (Map<String, Object>) h : new LinkedHashMap<>();
        header.remove("checksum");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("header", header);
        m.forEach((k, v) -> { if (!k.equals("header")) out.put(k, v); });
        header.put("checksum", sha("SHA-1", Json.write(out)));
        return out;
    }

    private String configChecksum(String host) throws IOException {
        return (String) asMap(asMap(document(new File(root, ENTRY_POINT), host)).get("header")).get("checksum");
    }

    private static String fill(String text, String host) {
        LocalDate today = LocalDate.now();
        return text.replace("{{host}}", host).replace("{{today}}", today.toString())
                .replace("{{yesterday}}", today.minusDays(1).toString());
    }

    /** {"icon": {"icon_check": "&lt;sha1 of the png&gt;", ...}, ...} from media/&lt;type&gt;/&lt;name&gt;.png. */
    private Map<String, Object> mediaBlock() throws IOException {
        Map<String, Object> block = new TreeMap<>();
        File[] types = new File(root, "media").listFiles(File::isDirectory);
        for (File type : types == null ? new File[0] : types) {
            Map<String, Object> names = new TreeMap<>();
            File[] pngs = type.listFiles((d, n) -> n.endsWith(".png"));
            for (File png : pngs == null ? new File[0] : pngs) {
                names.put(png.getName().replaceAll("\\.png$", ""), sha("SHA-1", Files.readAllBytes(png.toPath())));
            }
            block.put(type.getName(), names);
        }
        return block;
    }

    /** media/&lt;type&gt;/&lt;name&gt;.json: {"name": "media/type/name.png"} (+ "name_selected" if that file exists). */
    private Map<String, Object> mediaList(String path) {
        String[] parts = path.split("/");
        String name = parts[2].replaceAll("\\.json$", "");
        Map<String, Object> list = new LinkedHashMap<>();
        for (String n : new String[]{name, name + "_selected"}) {
            if (new File(root, "media/" + parts[1] + "/" + n + ".png").isFile()) list.put(n, "media/" + parts[1] + "/" + n + ".png");
        }
        return list.isEmpty() ? null : list;
    }

    /** Teasers of the pages in seiten/ whose texts contain the query, as one list page. */
    private void search(HttpExchange ex, String query, String host) throws IOException {
        List<Object> hits = new ArrayList<>();
        File[] pages = new File(root, "seiten").listFiles((d, n) -> n.endsWith(".json"));
        for (File page : pages == null ? new File[0] : pages) {
            Map<String, Object> data = asMap(asMap(document(page, host)).get("data"));
            for (Object slot : data.values()) {
                for (Object item : asList(asMap(slot).get("items"))) {
                    if (!query.isBlank() && texts(item).toLowerCase().contains(query.toLowerCase())) hits.add(item);
                }
            }
        }
        Map<String, Object> slot = map("meta", map("layout", "list", "header_text", "Suche: " + query), "items", hits);
        sendJson(ex, 200, withChecksum(map("data", map("slot", slot))));
    }

    private static String texts(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) ((Map<?, ?>) o).forEach((k, v) -> sb.append("text".equals(k) ? v + " " : texts(v)));
        if (o instanceof List) ((List<?>) o).forEach(v -> sb.append(texts(v)));
        return sb.toString();
    }

    // ---------------------------------------------------------------- accounts (users.json)

    /**
     * AsyncLoginTask: the body is AppUtils.createLoginHash(user, password, config checksum), i.e.
     * Base64 of {"username","password","hash": sha512(checksum + user + password)} with one random
     * character inserted after the fifth.
     */
    private void oldLogin(HttpExchange ex, String body, String host) throws IOException {
        Map<String, Object> login = null;
        try {
            String b64 = body.length() > 5 ? body.substring(0, 5) + body.substring(6) : body;
            login = asMap(Json.parse(new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            // not a login hash
        }
        Map<String, Object> user = login == null ? null : user("username", login.get("username"));
        String expected = login == null ? "" : sha("SHA-512", configChecksum(host) + login.get("username") + login.get("password"));
        if (user == null || !user.get("password").equals(login.get("password")) || !expected.equals(login.get("hash"))) {
            sendJson(ex, 403, map("error", "invalid logindata"));
            return;
        }
        List<Object> groups = new ArrayList<>();
        Map<String, Object> config = asMap(asMap(document(new File(root, ENTRY_POINT), host)).get("config"));
        for (Object g : asList(config.get("access_groups"))) {
            if (asList(user.get("permissions")).contains(asMap(g).get("id"))) groups.add(asMap(g).get("id"));
        }
        sendJson(ex, 200, map("access_groups", groups));
    }

    /** EndpointLoginTask: POST {username, password, systemversion, appversion, ...}. */
    private void login(HttpExchange ex, Map<String, Object> p) throws IOException {
        Map<String, Object> user = user("username", p.get("username"));
        if (user == null || !user.get("password").equals(p.get("password"))) {
            sendJson(ex, 200, map("success", false, "message", "Benutzername oder Kennwort ist falsch."));
            return;
        }
        Map<String, Object> answer = map("success", true, "message", "", "plenigoid", user.get("plenigoid"),
                "firstname", user.get("firstname"), "lastname", user.get("lastname"), "permissions", user.get("permissions"),
                "user_is_on_blacklist", Boolean.TRUE.equals(user.get("blacklisted")));
        remainingDays(user, answer);
        sendJson(ex, 200, answer);
    }

    /** RegisterTask: POST {username, salutation, firstname, lastname, productshortcut, optin_privacy, ...}. */
    private void register(HttpExchange ex, Map<String, Object> p) throws IOException {
        String username = String.valueOf(p.getOrDefault("username", "")).trim();
        String message;
        synchronized (this) {
            if (!username.contains("@")) message = "Bitte geben Sie eine gültige E-Mail-Adresse an.";
            else if (!"true".equals(p.get("optin_privacy"))) message = "Bitte stimmen Sie der Datenschutzerklärung zu.";
            else if (user("username", username) != null) message = "Diese E-Mail-Adresse ist bereits registriert.";
            else {
                String password = p.get("password") instanceof String ? (String) p.get("password")
                        : sha("SHA-1", username + System.nanoTime()).substring(0, 8);
                Map<String, Object> users = users();
                List<Object> list = asList(users.get("users"));
                list.add(map("username", username, "password", password, "plenigoid", "p-" + sha("SHA-1", username).substring(0, 8),
                        "salutation", p.getOrDefault("salutation", ""), "firstname", p.getOrDefault("firstname", ""),
                        "lastname", p.getOrDefault("lastname", ""), "permissions", new ArrayList<>(), "blacklisted", false,
                        "newsletter", "true".equals(p.get("optin_newsletter"))));
                StringBuilder text = new StringBuilder("{\"users\": [\n");
                for (Object u : list) text.append("  ").append(Json.write(u)).append(u == list.get(list.size() - 1) ? "\n" : ",\n");
                Files.writeString(new File(root, USERS).toPath(), text.append("]}\n").toString());
                sendJson(ex, 200, map("success", true, "message", "Registrierung erfolgreich. Ihr Startkennwort lautet: " + password));
                return;
            }
        }
        sendJson(ex, 200, map("success", false, "message", message));
    }

    /** AsyncPermissionFetcher: POST {plenigoid, username}. */
    private void permissions(HttpExchange ex, Map<String, Object> p) throws IOException {
        Map<String, Object> user = user("plenigoid", p.get("plenigoid"));
        if (user == null) user = user("username", p.get("username"));
        Map<String, Object> answer = map("permissions", user == null ? List.of() : user.get("permissions"));
        if (user != null) remainingDays(user, answer);
        sendJson(ex, 200, answer);
    }

    /** Days from today to the user's subscription_until date, as a string; absent without a subscription. */
    private static void remainingDays(Map<String, Object> user, Map<String, Object> answer) {
        Object until = user.get("subscription_until");
        if (until instanceof String) {
            answer.put("remaining_subscription_days", String.valueOf(LocalDate.now().until(LocalDate.parse((String) until), ChronoUnit.DAYS)));
        }
    }

    private synchronized Map<String, Object> users() throws IOException {
        return asMap(Json.parse(read(new File(root, USERS))));
    }

    private Map<String, Object> user(String key, Object value) throws IOException {
        if (!(value instanceof String) || ((String) value).trim().isEmpty()) return null;
        for (Object u : asList(users().get("users"))) {
            if (((String) value).trim().equalsIgnoreCase(String.valueOf(asMap(u).get(key)))) return asMap(u);
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static void sendJson(HttpExchange ex, int status, Object json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(File f) throws IOException {
        return Files.readString(f.toPath(), StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static String sha(String algorithm, String text) {
        return sha(algorithm, text.getBytes(StandardCharsets.UTF_8));
    }

    static String sha(String algorithm, byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Minimal JSON: objects keep their key order (LinkedHashMap), numbers are BigDecimal. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != p.s.length()) throw p.error();
            return v;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw error();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (peek('}')) return m;
                do {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                } while (next(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (peek(']')) return l;
                do l.add(value()); while (next(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            try {
                return new BigDecimal(s.substring(start, i));
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
            expect('"');
            return sb.toString();
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean peek(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        private boolean next(char c) {
            return peek(c);
        }

        private void expect(char c) {
            ws();
            if (i >= s.length() || s.charAt(i) != c) throw error();
            i++;
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + i);
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        private static void write(Object v, StringBuilder sb) {
            if (v instanceof Map) {
                sb.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    sb.append(sep);
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                    sep = ",";
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    sb.append(sep);
                    write(o, sb);
                    sep = ",";
                }
                sb.append(']');
            } else if (v instanceof String) {
                sb.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c == '\n') sb.append("\\n");
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            } else {
                sb.append(v == null ? "null" : v.toString());
            }
        }
    }
}
