/*
 * Sends real HTTP through the SDK request path to a JDK HttpServer on loopback and checks what the
 * listener receives. The first test records method, path, three headers and body on the server
 * side, replies with a JSON envelope, and asserts both the recorded request and the parsed reply.
 * The second points at a port with no server and expects onError instead. Both poll the
 * Robolectric main looper until the Outcome holds a result, and both require that the callback ran
 * on the main thread.
 */
package com.jaldevex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrabex.network.http.HttpRequest;
import com.evrabex.network.http.HttpResponseListener;
import com.evrabex.network.http.NetworkRequest;
import com.jaldevex.cloud.utils.ApiResult;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

/**
 * One call through BaseParser.executeRequest, the CloudClient queue and NetworkCall to a loopback
 * server, and one connection failure that must reach the error callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTransportTest {

    /**
     * Only the first test creates a server; stopServer checks for null because the
     * refused-connection test has none.
     */
    private HttpServer server;

    /** What the listener received, and on which thread. */
    static class Outcome implements HttpResponseListener {
        JSONObject object;
        Integer errorCode;
        String errorMessage;
        /**
         * Set in both callbacks by comparing the current Looper with the main Looper, so whichever
         * callback ran last decides it.
         */
        boolean onMainThread;

        @Override
        public void onObjectResponse(JSONObject response) {
            object = response;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onArrayResponse(JSONArray response) {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * A result is either a parsed object or an error code; an array reply does not count, so a
         * test expecting one would poll until the timeout.
         */
        boolean done() {
            return object != null || errorCode != null;
        }
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    /**
     * Pairs the request with a fresh WiseRequest and an empty anonymous BaseParser subclass, so
     * executeRequest runs the way a service would call it. The returned ApiResult comes back
     * before the HTTP reply, which arrives later on the listener.
     */
    private static ApiResult send(NetworkRequest request) {
        return new BaseParser() {
        }.executeRequest(new WiseRequest(), request);
    }

    /**
     * Waits up to 10000 ms, idling the Robolectric main looper each round so posted callbacks run,
     * then sleeping 10 ms so the network thread can progress. It returns silently on timeout and
     * leaves the asserts to fail.
     */
    private static void awaitOn(Outcome outcome) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!outcome.done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void postCarriesHeadersAndBodyAndTheEnvelopeComesBackParsed() throws Exception {
        final Map<String, String> seen = new HashMap<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("method", exchange.getRequestMethod());
            seen.put("path", exchange.getRequestURI().getPath());
            seen.put("token", exchange.getRequestHeaders().getFirst("token"));
            seen.put("phoneId", exchange.getRequestHeaders().getFirst("phoneId"));
            seen.put("organizationId", exchange.getRequestHeaders().getFirst("organizationId"));
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            // Drains the request body in 1024-byte chunks until end of stream before any reply is
            // sent.
            while ((n = in.read(chunk)) != -1)
                body.write(chunk, 0, n);
            seen.put("body", body.toString("UTF-8"));
            byte[] reply = ("{\"Response\":{\"Status\":{\"statusCode\":20001,\"statusMessage\":\"Success\"},"
                    + "\"Data\":{\"token\":\"t-1\",\"userId\":7}}}").getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Passing the exact byte count gives the reply a fixed Content-Length instead of
            // chunked encoding.
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();

        Outcome outcome = new Outcome();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", "abc");
        headers.put("phoneId", "42");
        headers.put("organizationId", "9");
        HttpRequest request = new HttpRequest();
        request.setParams(headers);
        request.setBody("{\"userName\":\"ann\"}");
        request.setListener(outcome);
        request.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/login");
        // The server-side check below expects method code 1 to go out as POST.
        request.setMethod(1);

        ApiResult result = send(request);
        // Code 0 is checked before any reply arrives, so it reflects dispatch and not the server's
        // answer.
        assertEquals(0, result.getCode());
        awaitOn(outcome);

        // The error message doubles as the assertion message, so a failure shows what onError
        // reported.
        assertNull(outcome.errorMessage, outcome.errorCode);
        assertEquals("POST", seen.get("method"));
        assertEquals("/login", seen.get("path"));
        assertEquals("abc", seen.get("token"));
        assertEquals("42", seen.get("phoneId"));
        assertEquals("9", seen.get("organizationId"));
        // The received body is passed through JSONObject before comparing, so spacing in the sent
        // text does not affect the result.
        assertEquals("{\"userName\":\"ann\"}", new JSONObject(seen.get("body")).toString());
        assertNotNull(outcome.object);
        JSONObject response = outcome.object.getJSONObject("Response");
        assertEquals(20001, response.getJSONObject("Status").getInt("statusCode"));
        assertEquals(7, response.getJSONObject("Data").getInt("userId"));
        assertTrue("reply must be delivered on the main thread", outcome.onMainThread);
    }

    @Test
    public void refusedConnectionReachesTheErrorCallback() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once yields a local port that normally has no
        // listener, so the connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Outcome outcome = new Outcome();
        HttpRequest request = new HttpRequest();
        request.setListener(outcome);
        request.setUrl("http://127.0.0.1:" + port + "/login/1");
        request.setMethod(4);

        assertEquals(0, send(request).getCode());
        awaitOn(outcome);

        assertNull(outcome.object);
        // A refused connection must surface as an error code on the listener, still delivered on
        // the main thread.
        assertNotNull("the failure must reach onError", outcome.errorCode);
        assertTrue(outcome.onMainThread);
    }
}
