/*
 * Checks HttpUtils against the StandInServer started at the app's server_url string: GET and POST
 * return the response body, POST form fields reach the server, failures answer null or false, a
 * redirect's target can be read, and the page check depends on a known length. setUp resets the
 * server before each test, and the tests read back what it last received through lastForm.
 */
package com.obvelin.t3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private String server;
    private StandInServer standIn;

    @Before
    public void setUp() throws Exception {
        // Paths are joined by plain concatenation, so server + "updater" only names a page if this
        // value ends with a slash.
        server = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        standIn = StandInServer.start(server);
        standIn.reset();
    }

    @Test
    public void getAndPostReturnTheBodyAndPostSendsItsFields() throws Exception {
        assertEquals("OK", HttpUtils.get(server));

        Map<String, String> data = new HashMap<>();
        data.put("pn", "com.obvelin.t3musicplayer");
        // The space and ampersand only survive the round trip checked at 42 if post form-encodes
        // each value.
        data.put("lan", "en & fr");
        JSONObject config = new JSONObject(HttpUtils.post(server + "updater", data));
        assertEquals(0, config.getInt("t"));
        assertEquals("en & fr", standIn.lastForm.get("lan"));

        // A null map still sends a request and gets a body, and the empty lastForm shows no fields
        // from the previous post were sent again.
        assertNotNull(HttpUtils.post(server + "updater", null));
        assertTrue(standIn.lastForm.isEmpty());
    }

    @Test
    public void failuresAnswerNullOrFalse() {
        assertNull(HttpUtils.get(server + "no-such-page"));
        // Port 1 on localhost is used as an address where the connection fails.
        assertNull(HttpUtils.get("http://localhost:1/"));
        assertNull(HttpUtils.post("http://localhost:1/", null));
        assertFalse(HttpUtils.isPageOK("http://localhost:1/", true));
        // A null address answers false instead of throwing.
        assertFalse(HttpUtils.isPageOK(null, true));
        assertNull(HttpUtils.getRedirectLocation(server + "files/song.mp3"));
    }

    @Test
    public void redirectLocationIsTheOtherHostsAddress() {
        String location = HttpUtils.getRedirectLocation(server + "redirect/song.mp3");
        assertNotNull(location);
        // The location must name a different host than the server while keeping the file's path.
        assertFalse(URI.create(location).getHost().equals(URI.create(server).getHost()));
        assertTrue(location.endsWith("/files/song.mp3"));
    }

    @Test
    public void pageCheckNeedsAKnownLengthUnlessUnknownSizesAreAllowed() {
        assertTrue(HttpUtils.isPageOK(server + "files/song.mp3", false));
        // The stream page gives no known length, so it fails unless unknown sizes are allowed.
        assertFalse(HttpUtils.isPageOK(server + "stream/song.mp3", false));
        assertTrue(HttpUtils.isPageOK(server + "stream/song.mp3", true));
        // A missing file fails even when unknown sizes are allowed.
        assertFalse(HttpUtils.isPageOK(server + "files/missing.mp3", true));
    }
}
