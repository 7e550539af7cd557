/*
 * Runs one request to completion on the calling thread. execute() maps the method code, opens a
 * connection, applies timeouts, cache and headers, and writes the body for methods other than GET.
 * It then reads the status and the reply from the input or error stream, and dispatches on the
 * reply's first non-blank character. Every outcome is posted to the main looper. The cancelled
 * flag and the live connection are shared with cancel(): the flag silences deliveries, and the
 * connection lets a blocking call be cut off.
 */
package com.evrabex.network.http;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Runs one NetworkRequest over HttpURLConnection. execute() blocks, so it is called on a worker
 * thread (CloudClient's); the listener is called on the main thread, as the managers' callbacks
 * update screens. After cancel() the listener is not called.
 */
public class NetworkCall {

    /** Error code for failures that have no HTTP status: no connection, timeout, bad URL. */
    public static final int TRANSPORT_ERROR = -1;

    /**
     * Used both to encode the request body and to decode the reply, so the two directions agree on
     * charset.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final NetworkRequest request;
    /**
     * Written by cancel() and read inside the posted runnables on the main thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Non-null only while execute() is using a connection, so cancel() can disconnect a call that
     * is still in flight.
     */
    private volatile HttpURLConnection connection;

    public NetworkCall(NetworkRequest request) {
        this.request = request;
    }

    public NetworkRequest getRequest() {
        return request;
    }

    public void cancel() {
        cancelled = true;
        // The local copy keeps execute()'s finally block from nulling the field between the check
        // and disconnect().
        HttpURLConnection c = connection;
        if (c != null)
            c.disconnect();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Sends the request and hands the reply to the listener. Never throws.
     */
    public void execute() {
        String method = methodName(request.getMethod());
        // The method is checked before anything is opened, so an unmapped code fails with no
        // network traffic.
        if (method == null) {
            deliverError(TRANSPORT_ERROR, "Unsupported method code " + request.getMethod());
            return;
        }
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // Set before any I/O so that cancel() can disconnect during connect or read; the
            // resulting error is posted but dropped because cancelled is already true.
            connection = c;
            c.setRequestMethod(method);
            c.setConnectTimeout(request.getConnectTimeout());
            c.setReadTimeout(request.getReadTimeout());
            if (request.isCacheConfigured())
                c.setUseCaches(request.isCacheEnabled());
            // Set before the header loop, so a params entry named Accept replaces it.
            c.setRequestProperty("Accept", "application/json");
            for (Map.Entry<String, String> header : request.getParams().entrySet()) {
                if (header.getKey() != null && header.getValue() != null)
                    c.setRequestProperty(header.getKey(), header.getValue());
            }
            String body = request.getBody();
            // The body is ignored for GET and sent for any other method, even when it is empty.
            // Content-Type is set after the header loop, so it overrides a header of the same
            // name.
            if (body != null && !"GET".equals(method)) {
                byte[] bytes = body.getBytes(UTF8);
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The length is the byte count, not the character count: {"a":"é"} is 9 characters
                // but 10 bytes.
                c.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = c.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int status = c.getResponseCode();
            // Only 2xx counts as success. A 204 with no body therefore ends as "Server response
            // empty" with code 204.
            boolean ok = status >= 200 && status < 300;
            String text = read(ok ? c.getInputStream() : c.getErrorStream());
            if (!ok) {
                // When the error body is empty, the status line text is used instead, e.g. 404
                // gives "Not Found".
                deliverError(status, text.length() > 0 ? text : c.getResponseMessage());
                return;
            }
            String trimmed = text.trim();
            if (trimmed.length() == 0) {
                deliverError(status, "Server response empty");
            } else if (trimmed.startsWith("[")) {
                deliverArray(new JSONArray(trimmed));
            } else {
                deliverObject(new JSONObject(trimmed));
            }
        } catch (JSONException e) {
            deliverError(TRANSPORT_ERROR, "Invalid JSON in response: " + e.getMessage());
        } catch (IOException | RuntimeException e) {
            // A null exception message falls back to the exception's toString().
            deliverError(TRANSPORT_ERROR, String.valueOf(e.getMessage() != null ? e.getMessage() : e));
        } finally {
            // Cleared before disconnecting, so a cancel() after the call finishes no longer
            // reaches this connection.
            connection = null;
            if (c != null)
                c.disconnect();
        }
    }

    /**
     * Code 3 and any other unlisted value map to null.
     */
    private static String methodName(int code) {
        switch (code) {
            case 0:
                return "GET";
            case 1:
                return "POST";
            case 2:
                return "PUT";
            case 4:
                return "DELETE";
            default:
                return null;
        }
    }

    /**
     * Bytes are gathered whole and decoded once, so a multi-byte character split across 4096-byte
     * chunks still decodes correctly. The stream is closed on both success and failure; a null
     * stream reads as "".
     */
    private static String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1)
                buffer.write(chunk, 0, n);
            return new String(buffer.toByteArray(), UTF8);
        } finally {
            in.close();
        }
    }

    /**
     * The listener and the cancelled flag are read when the runnable runs, so a cancel() after
     * posting but before running still suppresses delivery.
     */
    private void deliverObject(final JSONObject response) {
        post(new Runnable() {
            @Override
            public void run() {
                ResponseListener listener = request.getListener();
                if (!cancelled && listener != null)
                    listener.onObjectResponse(response);
            }
        });
    }

    private void deliverArray(final JSONArray response) {
        post(new Runnable() {
            @Override
            public void run() {
                ResponseListener listener = request.getListener();
                if (!cancelled && listener != null)
                    listener.onArrayResponse(response);
            }
        });
    }

    private void deliverError(final int code, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                ResponseListener listener = request.getListener();
                if (!cancelled && listener != null)
                    listener.onError(code, message);
            }
        });
    }

    /**
     * Uses a Handler on the main looper, so the posting thread does not need a looper of its own.
     */
    private static void post(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(delivery);
    }
}
