package stub.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's remote services: the ".example" API hosts and the Alibaba OSS buckets,
 * which stubs/hosts points at 127.0.0.1. Listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS,
 * key from the keystore named by system property "stub.keystore", default target/stub-server.jks).
 * Requests go to a host route when their Host matches one (OSS), else by method and path to the
 * routes the module classes in MODULES register. Errors answer a non-2xx status with
 * {"code", "error", "message"}, as the app's HttpExecutor reads them.
 */
public final class StubServer {
    /** Module route classes in package stub.server; absent ones are skipped. */
    static final String[] MODULES = {"OssRoutes", "AccountRoutes", "CommunityRoutes", "FoodsRoutes", "SheetsRoutes",
            "RemindsRoutes", "HomeRoutes", "LegacyRoutes"};
    public static final String APP_TOKEN_USER = "DALLELIO_AUTH_TOKEN";

    public interface Handler {
        /** Returns a Reply, null (204) or any value to answer as JSON with status 200. */
        Object handle(Request request) throws Exception;
    }

    private static StubServer instance;
    private static boolean verbose;

    private final List<Request> log = Collections.synchronizedList(new ArrayList<Request>());
    private volatile List<Route> routes;
    private volatile Map<Class<?>, Routes> modules;
    private volatile Users users;

    private StubServer() {
        reset();
    }

    /** Starts the server once per class loader and returns the running instance. */
    public static synchronized StubServer start() {
        if (instance == null) {
            StubServer server = new StubServer();
            try {
                server.listen();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server failed to start on 127.0.0.1:80/443", e);
            }
            instance = server;
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        verbose = true;
        StubServer server = start();
        System.out.println("stand-in server on http://127.0.0.1:80 and https://127.0.0.1:443, modules "
                + server.modules.keySet().stream().map(Class::getSimpleName).collect(Collectors.toList()));
        Thread.currentThread().join();
    }

    /** Drops all state: users reloaded from the data files, modules made afresh, the request log cleared. */
    public synchronized StubServer reset() {
        routes = new CopyOnWriteArrayList<>();
        modules = new LinkedHashMap<>();
        users = new Users(data("users.json"));
        for (String name : MODULES) {
            try {
                Class<?> type = Class.forName("stub.server." + name);
                Routes module = (Routes) type.getDeclaredConstructor().newInstance();
                modules.put(type, module);
                module.register(this);
            } catch (ClassNotFoundException absent) {
                // a module absent from this build is skipped
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        log.clear();
        return this;
    }

    public void get(String pattern, Handler handler) {
        route("GET", pattern, handler);
    }

    public void post(String pattern, Handler handler) {
        route("POST", pattern, handler);
    }

    public void put(String pattern, Handler handler) {
        route("PUT", pattern, handler);
    }

    public void delete(String pattern, Handler handler) {
        route("DELETE", pattern, handler);
    }

    /** pattern: a path whose "{name}" parts match any one segment, read with Request.param(name). */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, null, split(pattern), handler));
    }

    /** Every request whose Host is host or a name under it, whatever its method and path. */
    public void host(String host, Handler handler) {
        routes.add(0, new Route(null, host, null, handler));
    }

    public Users users() {
        return users;
    }

    /** The registered instance of a module class, which holds that module's state. */
    public <T extends Routes> T module(Class<T> type) {
        return type.cast(modules.get(type));
    }

    /** The latest request whose path starts with pathPrefix, or null. */
    public Request lastRequest(String pathPrefix) {
        synchronized (log) {
            for (int i = log.size() - 1; i >= 0; i--) {
                if (log.get(i).path.startsWith(pathPrefix)) return log.get(i);
            }
        }
        return null;
    }

    public List<Request> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** A data file of stubs/server/data (system property "stub.data" names another folder), parsed. */
    @SuppressWarnings("unchecked")
    public static <T> T data(String name) {
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/server/data"), name));
            return (T) Json.parse(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void listen() throws Exception {
        // Threads inherit daemon status, so servers made on a daemon thread never keep the JVM alive.
        ExecutorService pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        });
        pool.submit(() -> {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[]{HttpServer.create(new InetSocketAddress(loopback, 80), 0), https}) {
                server.createContext("/", this::serve);
                server.setExecutor(pool);
                server.start();
            }
            return null;
        }).get();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        // the first provider's: under Robolectric that is Conscrypt, whose EC parameters break the JDK's own TLS
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(this, exchange);
        log.add(request);
        Reply reply;
        try {
            Object result = dispatch(request);
            reply = result instanceof Reply ? (Reply) result
                    : result == null ? new Reply(204, null, new byte[0]) : Reply.json(200, result);
        } catch (Fail f) {
            reply = Reply.error(f.status, f.code, f.error, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, 500, "server_error", String.valueOf(e));
        }
        request.status = reply.status;
        if (verbose) System.out.println(request + " -> " + reply.status);
        Headers headers = exchange.getResponseHeaders();
        for (Map.Entry<String, String> h : reply.headers.entrySet()) headers.set(h.getKey(), h.getValue());
        if (reply.type != null) headers.set("Content-Type", reply.type);
        boolean empty = reply.body.length == 0 || request.method.equals("HEAD");
        exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    private Object dispatch(Request request) throws Exception {
        String[] parts = split(request.path);
        Route best = null;
        Map<String, String> bestParams = null;
        boolean pathKnown = false;
        for (Route route : routes) {
            if (route.host != null) {
                if (request.host.equals(route.host) || request.host.endsWith("." + route.host)) return route.handler.handle(request);
                continue;
            }
            Map<String, String> params = route.match(parts);
            if (params == null) continue;
            pathKnown = true;
            // a literal segment beats a {name} one: /foods/hot-queries before /foods/{id}
            if (route.method.equals(request.method) && (best == null || params.size() < bestParams.size())) {
                best = route;
                bestParams = params;
            }
        }
        if (best == null) {
            throw pathKnown ? new Fail(405, "method_not_allowed", request.method + " " + request.path + " 不支持")
                    : new Fail(404, "not_found", "没有这个地址：" + request.path);
        }
        request.params = bestParams;
        return best.handler.handle(request);
    }

    private static String[] split(String path) {
        return path.replaceAll("^/+|/+$", "").split("/");
    }

    private static final class Route {
        final String method;
        final String host;
        final String[] parts;
        final Handler handler;

        Route(String method, String host, String[] parts, Handler handler) {
            this.method = method;
            this.host = host;
            this.parts = parts;
            this.handler = handler;
        }

        Map<String, String> match(String[] path) {
            if (path.length != parts.length) return null;
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{") && parts[i].endsWith("}")) {
                    if (path[i].isEmpty()) return null;
                    params.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    /** A received request, kept in the log for tests. */
    public static final class Request {
        public final String method;
        /** Host header without port, lower case. */
        public final String host;
        /** Decoded path. */
        public final String path;
        private final Headers headers;
        private final Map<String, List<String>> query;
        private final byte[] body;
        private final StubServer server;
        private Map<String, String> params = Collections.emptyMap();
        private volatile int status;

        Request(StubServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            String h = headers.getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
            path = exchange.getRequestURI().getPath();
            query = pairs(exchange.getRequestURI().getRawQuery());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            InputStream in = exchange.getRequestBody();
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            body = out.toByteArray();
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        public Headers headers() {
            return headers;
        }

        /** First value of a query parameter, or null. */
        public String query(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        public Map<String, List<String>> queryParameters() {
            return query;
        }

        /** A "{name}" part of the route's pattern. */
        public String param(String name) {
            return params.get(name);
        }

        public byte[] body() {
            return body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body's JSON object; a form-encoded body gives its fields, an empty one an empty map. */
        @SuppressWarnings("unchecked")
        public Map<String, Object> json() {
            String text = text().trim();
            if (text.startsWith("{")) return (Map<String, Object>) Json.parse(text);
            Map<String, Object> form = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : pairs(text).entrySet()) form.put(e.getKey(), e.getValue().get(0));
            return form;
        }

        /** {user, password} of a Basic Authorization header, or null. */
        public String[] basicAuth() {
            String auth = header("Authorization");
            if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) return null;
            // okhttp's Credentials.basic encodes ISO-8859-1
            String decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.ISO_8859_1);
            int colon = decoded.indexOf(':');
            return colon < 0 ? null : new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
        }

        /**
         * The user of the app's token header Basic base64("DALLELIO_AUTH_TOKEN:" + token) or, without an
         * Authorization header, of the older clients' cookie "session" (a token too), or null.
         */
        public Users.User user() {
            String[] basic = basicAuth();
            if (basic == null) return server.users().byToken(cookie("session"));
            return APP_TOKEN_USER.equals(basic[0]) ? server.users().byToken(basic[1]) : null;
        }

        /** A cookie the request carries, or null. */
        public String cookie(String name) {
            String cookies = header("Cookie");
            if (cookies == null) return null;
            for (String c : cookies.split(";\\s*")) {
                if (c.startsWith(name + "=")) return c.substring(name.length() + 1);
            }
            return null;
        }

        public Users.User requireUser() {
            Users.User user = user();
            if (user == null) throw new Fail(401, "unauthorized", "请先登录");
            return user;
        }

        /** The status answered, 0 while the request is handled. */
        public int status() {
            return status;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query.isEmpty() ? "" : "?" + query);
        }

        private static Map<String, List<String>> pairs(String raw) {
            Map<String, List<String>> map = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return map;
            try {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    if (!map.containsKey(key)) map.put(key, new ArrayList<String>());
                    map.get(key).add(value);
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return map;
        }
    }

    /** An answer with its own status, type and headers. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String type, String text) {
            return new Reply(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, int code, String error, String message) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("code", code);
            body.put("error", error);
            body.put("message", message);
            return json(status, body);
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Thrown by a handler: answered as status with {"code", "error", "message"}. */
    public static final class Fail extends RuntimeException {
        final int status;
        final int code;
        final String error;

        public Fail(int status, int code, String error, String message) {
            super(message);
            this.status = status;
            this.code = code;
            this.error = error;
        }

        /** code = status */
        public Fail(int status, String error, String message) {
            this(status, status, error, message);
        }
    }
}
