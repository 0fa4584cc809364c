// Stand-in for the app's backend hosts (app.example, graphs-service.example, translator.example, monitor.example): HTTPS on 443 and HTTP on 80, data from stubs/backend/data.json.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.*;
import javax.net.ssl.*;
import org.json.*;

public class Backend {
    static final String LOGIN_FAILED = "ERR: Login failed";
    static JSONObject data;
    static LocalDate today = LocalDate.now();
    static final Map<String, String> sessions = new HashMap<>(), tokens = new HashMap<>();
    static String lastUser;

    public static class Call {
        public String obj, act;
        public Map<String, String> p;
        public String username;
        public JSONObject user;
    }

    public static void main(String[] args) throws Exception {
        data = new JSONObject(Files.readString(Path.of("stubs/backend/data.json")));
        Articles.load();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/backend/keystore.p12")) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("app.example"), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("app.example"), 80), 0);
        for (HttpServer s : List.of(https, http)) {
            s.createContext("/", Backend::handle);
            s.start();
        }
        System.out.println("Backend ready on 443 and 80");
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            reply = route(ex, ex.getRequestURI().getPath(), p);
        } catch (Exception e) {
            e.printStackTrace();
            reply = error("ERR: " + e);
        }
        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
        boolean json = reply.startsWith("{") || reply.startsWith("[");
        ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String route(HttpExchange ex, String path, Map<String, String> p) {
        if (path.endsWith("/translate.php")) {
            return new JSONObject().put("title", "[en] " + p.getOrDefault("articletitle", ""))
                    .put("body", "<p>[en]</p>" + p.getOrDefault("articlebody", "")).toString();
        }
        if (path.equals("/outbox")) return Articles.outbox.toString();
        if (path.startsWith("/pdf_api")) return new JSONObject().put("new_url", p.getOrDefault("url", "").replaceFirst("\\?.*", "")).toString();
        if (!path.endsWith("/webservice_cust.php") && !path.endsWith("/webservice_sphinx.php")) return error("ERR: Unknown path");
        Call c = new Call();
        c.obj = p.getOrDefault("obj", "");
        c.act = p.getOrDefault("act", "");
        c.p = p;
        if (c.act.equals("login")) return login(ex, p);
        c.username = sessionUser(ex);
        // the session cookie belongs to app.example, so the graphs host answers for the last signed-in user
        if (c.username == null && path.endsWith("/webservice_sphinx.php")) c.username = lastUser;
        if (c.username == null) return error(LOGIN_FAILED);
        c.user = data.getJSONObject("users").getJSONObject(c.username);
        switch (c.obj) {
            case "configuration":
                return new JSONObject(c.user, "customername", "permissions", "databases").toString();
            case "app_token":
                tokens.put(p.getOrDefault("app_device_id", ""), p.getOrDefault("app_android_token", ""));
                return "1";
            case "graphs":
                return GraphsApi.handle(c);
            case "articles": case "star": case "mail": case "tags":
                return Articles.handle(c);
            default:
                return c.act.equals("readgraph") ? GraphsApi.handle(c) : Filters.handle(c);
        }
    }

    static String login(HttpExchange ex, Map<String, String> p) {
        JSONObject u = data.getJSONObject("users").optJSONObject(p.getOrDefault("user", ""));
        if (u == null || !u.getString("password").equals(p.get("pass"))) return "0";
        String id = UUID.randomUUID().toString();
        sessions.put(id, lastUser = p.get("user"));
        ex.getResponseHeaders().add("Set-Cookie", "SESSID=" + id + "; Path=/");
        return "1";
    }

    static String sessionUser(HttpExchange ex) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String kv : h.split(";\\s*"))
                if (kv.startsWith("SESSID=") && sessions.containsKey(kv.substring(7))) return sessions.get(kv.substring(7));
        return null;
    }

    static JSONObject find(Iterable<?> list, String key, String value) {
        for (Object o : list) if (((JSONObject) o).optString(key).equals(value)) return (JSONObject) o;
        return null;
    }

    static String data(Object rows) {
        return new JSONObject().put("data", rows).toString();
    }

    static String error(String message) {
        return new JSONObject().put("error", message).toString();
    }
}
