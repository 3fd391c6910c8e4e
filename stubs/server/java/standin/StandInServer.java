/*
 * Stand-in for the SDK's servers (order, coin, pay, statistics, sign-in), which cannot be had here.
 * One in-process HTTP (port 80) and HTTPS (port 443) server on the address that the hosts file
 * (-Djdk.net.hosts.file=stubs/hosts) gives the code's host names, dispatching on Host header and
 * path. State lives in memory, seeded from stubs/server/seed.json; every request is recorded.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** One request as the stand-in received it. */
    public static class Call {
        public final String path, method, body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();

        Call(String path, String method, String query, String body) {
            this.path = path;
            this.method = method;
            this.body = body;
            parse(query);
            if (!body.startsWith("{") && !body.startsWith("[")) {
                parse(body);
            }
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    params.put(pair, "");
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    /** What a route answers: a status, a content type and a body, or a redirect. */
    public static class Reply {
        final int status;
        final String type, body, location;
        byte[] bytes;

        private Reply(int status, String type, String body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }

        /** A binary body, such as a picture. */
        public static Reply bytes(String type, byte[] bytes) {
            Reply reply = new Reply(200, type, "", null);
            reply.bytes = bytes;
            return reply;
        }

        public static Reply json(Object body) {
            return new Reply(200, "application/json; charset=utf-8", String.valueOf(body), null);
        }

        public static Reply html(String body) {
            return new Reply(200, "text/html; charset=utf-8", body, null);
        }

        public static Reply status(int status, String body) {
            return new Reply(status, "text/plain; charset=utf-8", body, null);
        }

        /** The LeHttp envelope: code 2000, status SUCC and the entity. */
        public static Reply ok(Object entity) {
            JsonObject reply = envelope(2000, "SUCC", "success");
            reply.add("entity", entity instanceof JsonElement ? (JsonElement) entity : new JsonPrimitive(String.valueOf(entity)));
            return json(reply);
        }

        /** The LeHttp envelope of a refusal: another code and its msg. */
        public static Reply refused(int code, String msg) {
            return json(envelope(code, "FAIL", msg));
        }

        private static JsonObject envelope(int code, String status, String msg) {
            JsonObject reply = new JsonObject();
            reply.addProperty("code", code);
            reply.addProperty("status", status);
            reply.addProperty("msg", msg);
            return reply;
        }

        public static Reply redirect(String location) {
            return new Reply(302, "text/plain", "", location);
        }
    }

    public interface Route {
        Reply answer(Call call) throws Exception;
    }

    private static StandInServer instance;

    /** The in-memory state, read from seed.json at start. Routes read and change it. */
    public final JsonObject state;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private final Set<String> down = Collections.synchronizedSet(new HashSet<String>());
    private volatile boolean billingPaid;

    private StandInServer() throws Exception {
        try (InputStream in = new FileInputStream(System.getProperty("standin.seed", "stubs/server/seed.json"))) {
            state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // each part of the SDK adds the routes of its servers here
        UserCenterRoutes.register(this);
        SafetyRoutes.register(this);
        AccountRoutes.register(this);
        StatisticsRoutes.register(this);
        PayRoutes.register(this);
        NoticeRoutes.register(this);
        InetAddress address = InetAddress.getByName("order.sdk.shop.example");
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    /** Starts the stand-in once per JVM and returns it; later calls return the same one. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return instance;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Adds a route for a URL without its query, such as "https://sso.oauth.example/oauthopen/accesstoken",
     * and returns the one it replaces, so a test can put that back.
     */
    public Route route(String url, Route route) {
        return routes.put(url, route);
    }

    /** A host that is down closes every connection without an answer. */
    public void setDown(String host, boolean isDown) {
        if (isDown) {
            down.add(host);
        } else {
            down.remove(host);
        }
    }

    /** Billing answers unpaid unless a test sets it paid. */
    public void setBillingPaid(boolean paid) {
        billingPaid = paid;
    }

    public boolean isBillingPaid() {
        return billingPaid;
    }

    /** The requests received so far for a path, oldest first. */
    public List<Call> calls(String path) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.path.equals(path)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        if (down.contains(host)) {
            exchange.close();
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Call call = new Call(path, exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(),
                new String(body.toByteArray(), StandardCharsets.UTF_8));
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            call.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        calls.add(call);
        String url = (exchange instanceof HttpsExchange ? "https://" : "http://") + host + path;
        Route route = routes.get(url);
        Reply reply;
        try {
            reply = route == null ? Reply.status(404, "no route " + url) : route.answer(call);
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        byte[] out = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
