/*
 * Exercises the account endpoints of a local CloudServer over real HTTP, with a fresh server and
 * one app registration for each test. The appId from that registration goes into every sign-up and
 * login body. Requests go through call, which sends an optional JSON body and the session headers
 * and parses whatever JSON comes back, error replies included. status then reads
 * Response.Status.statusCode, where 20001 is the code each successful step is expected to return.
 * Passwords travel only as the uppercase hex SHA-512 that sha512 builds.
 */
package com.jaldevex.cloud.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Server rules the app's sign-up, sign-in and session handling rely on. */
public class CloudServerAccountTest {

    private CloudServer server;
    private long appId;

    @Before
    public void start() throws Exception {
        server = new CloudServer().start(0);
        JSONObject registration = call("POST", "app-registration", "{\"deviceId\":\"d1\",\"packageName\":\"p\"}", null);
        // The appId is read from Response.Data of the registration reply, and the sign-up and
        // login bodies below all depend on start having set it.
        appId = registration.getJSONObject("Response").getJSONObject("Data").getLong("appId");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void secondSignUpOfSameUserNameAnswers20036() throws Exception {
        assertEquals(20001, status(signUp("ann", "secret1")));
        // "Ann" differs from the first sign-up only in case and has another password, yet the
        // server still refuses it as the same user name.
        assertEquals(20036, status(signUp("Ann", "other22")));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        signUp("bob", "secret1");
        assertEquals(20002, status(login("bob", "secret2")));
        JSONObject ok = login("bob", "secret1");
        assertEquals(20001, status(ok));
        // A successful login carries a non-empty token in Response.Data, the value later sent as
        // the token header.
        assertFalse(ok.getJSONObject("Response").getJSONObject("Data").getString("token").isEmpty());
    }

    @Test
    public void endedTokenAnswers20038() throws Exception {
        signUp("cid", "secret1");
        JSONObject data = login("cid", "secret1").getJSONObject("Response").getJSONObject("Data");
        // Holds token and phoneLongId in the order call reads them: index 0 becomes the token
        // header and index 1 the phoneId header.
        String[] session = {data.getString("token"), data.getString("phoneLongId")};
        assertEquals(20001, status(call("GET", "organization/1?start=0&limit=100", null, session)));
        // DELETE login/1 ends this session, so the same GET that passed just before now answers
        // 20038.
        assertEquals(20001, status(call("DELETE", "login/1", null, session)));
        assertEquals(20038, status(call("GET", "organization/1?start=0&limit=100", null, session)));
    }

    private JSONObject signUp(String name, String password) throws Exception {
        return call("POST", "signup", new JSONObject().put("name", name).put("organizationName", name + " home")
                .put("userPassword", sha512(password)).put("appId", appId).put("userType", 1).toString(), null);
    }

    private JSONObject login(String name, String password) throws Exception {
        return call("POST", "login", new JSONObject().put("userName", name)
                .put("userPassword", sha512(password)).put("appId", appId).toString(), null);
    }

    private static int status(JSONObject reply) throws Exception {
        return reply.getJSONObject("Response").getJSONObject("Status").getInt("statusCode");
    }

    private static String sha512(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // %02X gives two uppercase hex digits per byte, leading zeros kept, so the 64-byte digest
        // becomes 128 characters.
        for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02X", b));
        return hex.toString();
    }

    private JSONObject call(String method, String path, String body, String[] session) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (session != null) {
            connection.setRequestProperty("token", session[0]);
            connection.setRequestProperty("phoneId", session[1]);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Replies of 400 and above are read from the error stream, because getInputStream throws
        // for them, so refusals still come back as JSON the test can inspect.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                bytes.write(buffer, 0, n);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
