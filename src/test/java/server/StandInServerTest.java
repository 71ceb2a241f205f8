/*
 * Starts a StandInServer before each test and stops it after, then drives its JSON API over HTTP.
 * The call helper sends each request under the /rce-api prefix, replays the last Set-Cookie value
 * it saw, and parses the reply body as a JSON object. The test checks a failed login, then a
 * successful one and its session cookie, then reads staff, branch, organization and company data
 * within that session.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StandInServerTest {
    StandInServer server;
    /**
     * Session cookie shared by every call in one test; JUnit 4 makes a new instance for each test,
     * so it starts null each time.
     */
    String cookie;

    @Before
    public void setUp() {
        // Request URLs are built from server.port(), not from the argument passed here.
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    JsonObject call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/rce-api" + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The whole header value is kept, attributes included, and a reply without Set-Cookie
        // leaves the previous cookie in place.
        if (c.getHeaderField("Set-Cookie") != null) cookie = c.getHeaderField("Set-Cookie");
        // getInputStream throws for HTTP status 400 and above, so error codes such as 10101 must
        // arrive in a JSON body with a success status.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void loginThenStaffAndOrganization() throws Exception {
        JsonObject bad = call("POST", "/user/login", "{\"username\":\"zhangsan\",\"password\":\"wrong\"}");
        assertEquals(10101, bad.get("code").getAsInt());
        // A rejected login must set no cookie, so the next request goes out with no session and
        // gets 10108.
        assertTrue(cookie == null);
        assertEquals(10108, call("GET", "/staffs/u1", null).get("code").getAsInt());

        JsonObject ok = call("POST", "/user/login", "{\"username\":\"zhangsan\",\"password\":\"123456\"}");
        assertEquals(10000, ok.get("code").getAsInt());
        JsonObject info = ok.getAsJsonObject("result");
        assertFalse(info.get("token").getAsString().isEmpty());
        assertEquals("u1", info.getAsJsonObject("staff").get("id").getAsString());
        assertTrue(cookie.startsWith("RCESESSIONID=" + info.get("token").getAsString()));

        JsonObject staff = call("GET", "/staffs/u2", null).getAsJsonObject("result");
        assertEquals("Li Si", staff.get("name").getAsString());
        JsonObject branches = call("GET", "/departments/1001/branches?offset=0&limit=50", null).getAsJsonObject("result");
        assertEquals(3, branches.get("total_count").getAsInt());
        JsonObject org = call("GET", "/organization/diff/0", null).getAsJsonObject("result");
        assertEquals(7, org.getAsJsonArray("data").size());
        assertNotNull(call("GET", "/companies/1000", null).getAsJsonObject("result").get("name"));
    }
}
