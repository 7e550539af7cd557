/*
 * Stand-in for the app's cloud backend (the server behind the "my_url" setting / AppConfig.PRODUCTION_URL),
 * which cannot be had. Written from the app's own calls (UserManager and the request classes): it binds
 * 127.0.0.1 on a free port, keeps what requests send in memory (CloudStore) and answers from it.
 *
 * Every reply is the envelope the SDK parses:
 *   {"Response":{"Status":{"statusCode":int,"statusMessage":str[,"apiID"]},"Data":{...}|[...]}}
 * 20001 is success. Codes the app reacts to: 20036 user name exists, 20038 unknown or ended token,
 * 20005 no token at all. Array replies carry a per-item "status" (1 = OK, else a code) and "message".
 * The other codes this stand-in answers with are listed in Codes.
 *
 * Method codes of the SDK (setMethod) map to HTTP verbs: 0 GET, 1 POST, 2 PUT, 4 DELETE.
 * Session calls carry the headers token, phoneId and organizationId (BaseParser.buildParams).
 *
 * Endpoints are added to a small router (see route(...)); AccountRoutes, UserRoutes,
 * OrganizationRoutes, DeviceRoutes, GroupRoutes, IconRoutes and OperationRoutes register theirs in
 * CloudServer's constructor; later areas add a class of their own. File downloads (icons, firmware)
 * answer with the bytes instead of the envelope (Reply.file).
 */
package com.jaldevex.cloud.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudServer {

    /** Status codes this stand-in answers with. */
    public static final class Codes {
        public static final int SUCCESS = 20001;
        public static final int BAD_CREDENTIALS = 20002;
        public static final int BAD_REQUEST = 20003;
        public static final int NOT_FOUND = 20004;
        public static final int NO_TOKEN = 20005;
        public static final int BAD_OTP = 20008;
        public static final int UNKNOWN_APP = 20009;
        public static final int WRONG_OLD_PASSWORD = 20011;
        public static final int BAD_ORGANIZATION = 20012;
        public static final int USER_DISABLED = 20014;
        public static final int UNKNOWN_USER = 20015;
        public static final int USER_NAME_EXISTS = 20036;
        public static final int INVALID_SESSION = 20038;

        private Codes() {
        }
    }

    /** A handler answers one call; it throws Failure to answer with an error status. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** Ends a call with the given status code and message (HTTP 200, no Data). */
    public static class Failure extends RuntimeException {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What a handler answers: a status and an object, an array or no Data. */
    public static class Reply {
        final int code;
        final String message;
        final Object data;
        final Map<String, Object> statusExtras = new HashMap<>();
        /** Set for file downloads: sent as is instead of the envelope. */
        byte[] file;
        String contentType;

        Reply(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }

        public static Reply ok(String message, Object data) {
            return new Reply(Codes.SUCCESS, message, data);
        }

        /** A file download (icons, firmware images): the bytes with their content type. */
        public static Reply file(byte[] bytes, String contentType) {
            Reply reply = new Reply(Codes.SUCCESS, null, null);
            reply.file = bytes;
            reply.contentType = contentType;
            return reply;
        }

        public Reply withStatus(String key, Object value) {
            statusExtras.put(key, value);
            return this;
        }
    }

    /** One request as the handler sees it. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> pathParams = new HashMap<>();
        public final Map<String, String> query;
        final HttpExchange exchange;
        final String body;
        /** The body as sent, for the multipart icon upload. */
        public final byte[] raw;
        /** Set for routes that need a session. */
        public CloudStore.Session session;

        Call(String method, String path, Map<String, String> query, HttpExchange exchange, byte[] raw) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.exchange = exchange;
            this.raw = raw;
            this.body = new String(raw, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public long headerLong(String name, long fallback) {
            return parseLong(header(name), fallback);
        }

        public String query(String name, String fallback) {
            String value = query.get(name);
            return value == null ? fallback : value;
        }

        public long queryLong(String name, long fallback) {
            return parseLong(query.get(name), fallback);
        }

        public JSONObject object() {
            try {
                Object value = new JSONTokener(body).nextValue();
                if (value instanceof JSONObject)
                    return (JSONObject) value;
            } catch (JSONException ignored) {
            }
            throw new Failure(Codes.BAD_REQUEST, "Body must be a JSON object");
        }

        /** A JSON array body; a single object is taken as an array of one. */
        public JSONArray array() {
            try {
                Object value = new JSONTokener(body).nextValue();
                if (value instanceof JSONArray)
                    return (JSONArray) value;
                if (value instanceof JSONObject)
                    return new JSONArray().put(value);
            } catch (JSONException ignored) {
            }
            throw new Failure(Codes.BAD_REQUEST, "Body must be a JSON array");
        }
    }

    private static class Route {
        final String method;
        final String[] parts;
        final boolean needsSession;
        final Handler handler;

        Route(String method, String pattern, boolean needsSession, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.needsSession = needsSession;
            this.handler = handler;
        }

        boolean matches(String method, String[] segments, Map<String, String> params) {
            if (!this.method.equals(method) || segments.length != parts.length)
                return false;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), segments[i]);
                } else if (!parts[i].equals(segments[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final CloudStore store;
    private final DeviceRoutes devices;
    private final OperationRoutes operations;
    private HttpServer server;
    private ExecutorService executor;

    public CloudServer() {
        this(new CloudStore());
    }

    public CloudServer(CloudStore store) {
        this.store = store;
        new AccountRoutes(store).register(this);
        new UserRoutes(store).register(this);
        new OrganizationRoutes(store).register(this);
        devices = new DeviceRoutes(store);
        devices.register(this);
        GroupRoutes groups = new GroupRoutes(store, devices);
        groups.register(this);
        new IconRoutes(store).register(this);
        operations = new OperationRoutes(store, devices, groups);
        operations.register(this);
        ArchiveRoutes archives = new ArchiveRoutes(store);
        archives.register(this);
        new ScheduleRoutes(store, archives).register(this);
        new SensorRoutes(store, archives).register(this);
        new BeaconRoutes(store, archives).register(this);
        new ManagerRoutes(store).register(this);
    }

    /**
     * Adds an endpoint. The pattern is the path after the base URL without the query, with "{name}"
     * for a variable segment (e.g. "user/{id}"). Routes are tried in the order they were added.
     */
    public CloudServer route(String method, String pattern, boolean needsSession, Handler handler) {
        routes.add(new Route(method, pattern, needsSession, handler));
        return this;
    }

    public CloudStore store() {
        return store;
    }

    /** The remote operations received (OperationRoutes.operations). */
    public OperationRoutes operations() {
        return operations;
    }

    /** The device area, where firmware images are put (DeviceRoutes.addFirmware). */
    public DeviceRoutes devices() {
        return devices;
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public CloudServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "cloud-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null)
            server.stop(0);
        if (executor != null)
            executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the app's "my_url" setting: ends with '/', as the SDK appends paths to it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        int httpStatus = 200;
        Reply reply;
        try {
            String method = exchange.getRequestMethod().toUpperCase();
            String rawPath = exchange.getRequestURI().getRawPath();
            String path = rawPath.replaceAll("^/+", "").replaceAll("/+$", "");
            byte[] body = readBody(exchange.getRequestBody());
            Call call = new Call(method, path, parseQuery(exchange.getRequestURI().getRawQuery()), exchange, body);
            String[] segments = path.split("/");
            Route found = null;
            for (Route route : routes) {
                Map<String, String> params = new HashMap<>();
                if (route.matches(method, segments, params)) {
                    found = route;
                    call.pathParams.putAll(params);
                    break;
                }
            }
            if (found == null) {
                httpStatus = 404;
                reply = new Reply(Codes.NOT_FOUND, "No endpoint " + method + " " + path, null);
            } else {
                if (found.needsSession)
                    call.session = authenticate(call);
                reply = found.handler.handle(call);
            }
        } catch (Failure failure) {
            reply = new Reply(failure.code, failure.getMessage(), null);
        } catch (Exception e) {
            httpStatus = 500;
            reply = new Reply(500, "Server error: " + e, null);
        }
        byte[] bytes = reply.file != null ? reply.file : envelope(reply).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.file != null ? reply.contentType : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The session named by the token header. No token answers 20005; a token that is unknown, ended,
     * or sent with another phone's phoneId answers 20038. An organizationId header other than the
     * user's root organization or one the user may reach answers 20012.
     */
    private CloudStore.Session authenticate(Call call) {
        String token = call.header("token");
        if (token == null || token.isEmpty() || "null".equals(token))
            throw new Failure(Codes.NO_TOKEN, "Session token missing");
        CloudStore.Session session = store.session(token);
        if (session == null)
            throw new Failure(Codes.INVALID_SESSION, "Invalid or expired session");
        String phoneId = call.header("phoneId");
        if (phoneId != null && parseLong(phoneId, -1) != session.phoneLongId)
            throw new Failure(Codes.INVALID_SESSION, "Session belongs to another phone");
        long organizationId = call.headerLong("organizationId", 0);
        if (organizationId > 0 && organizationId != store.user(session.userId).rootOrgId
                && !store.canAccess(session.userId, organizationId))
            throw new Failure(Codes.BAD_ORGANIZATION, "Organization " + organizationId + " not accessible");
        return session;
    }

    private static JSONObject envelope(Reply reply) {
        try {
            JSONObject status = new JSONObject();
            status.put("statusCode", reply.code);
            status.put("statusMessage", reply.message == null ? "" : reply.message);
            for (Map.Entry<String, Object> extra : reply.statusExtras.entrySet())
                status.put(extra.getKey(), extra.getValue());
            JSONObject response = new JSONObject();
            response.put("Status", status);
            if (reply.data != null)
                response.put("Data", reply.data);
            return new JSONObject().put("Response", response);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null)
            return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                query.put(key, value);
            }
        }
        return query;
    }

    /** One page of a cursor pull: the records above the cursor, in sequence order, at most limit. */
    public static class Page<T> {
        public final List<T> items = new ArrayList<>();
        /** The records above the cursor, this page included. */
        public int totalCount;
    }

    /**
     * Pages by cursor: the query's "start" (else the header "start") is the largest sequence number
     * the app holds, and "limit" (else the header, else 100) bounds the page.
     */
    public static <T> Page<T> page(List<T> all, java.util.function.ToLongFunction<T> sequenceOf, Call call) {
        String start = call.query.containsKey("start") ? call.query.get("start") : call.header("start");
        String limitText = call.query.containsKey("limit") ? call.query.get("limit") : call.header("limit");
        java.math.BigDecimal cursor;
        try {
            cursor = new java.math.BigDecimal(start == null || start.trim().isEmpty() ? "0" : start.trim());
        } catch (NumberFormatException e) {
            cursor = java.math.BigDecimal.ZERO;
        }
        long limit = parseLong(limitText, 100);
        if (limit <= 0)
            limit = 100;
        List<T> above = new ArrayList<>();
        for (T item : all)
            if (java.math.BigDecimal.valueOf(sequenceOf.applyAsLong(item)).compareTo(cursor) > 0)
                above.add(item);
        above.sort(java.util.Comparator.comparingLong(sequenceOf));
        Page<T> page = new Page<>();
        page.totalCount = above.size();
        for (int i = 0; i < above.size() && i < limit; i++)
            page.items.add(above.get(i));
        return page;
    }

    static long parseLong(String text, long fallback) {
        if (text == null || text.trim().isEmpty())
            return fallback;
        try {
            return new java.math.BigDecimal(text.trim()).longValue();
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Starts the stand-in (port from the first argument, else a free one), prints it and waits. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        CloudServer server = new CloudServer().start(port);
        System.out.println("Cloud stand-in listening on " + server.baseUrl()
                + "  (set the app's \"my_url\" setting to this)");
        new CountDownLatch(1).await();
    }
}
