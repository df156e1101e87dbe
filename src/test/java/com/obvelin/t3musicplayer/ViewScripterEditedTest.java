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
public class ViewScripterEditedTest {
    private String server;
    private StandInServer standIn;

    @Before
    public void setUp() throws Exception {
        server = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        standIn = StandInServer.start(server);
        standIn.reset();
    }

    @Test
    public void getAndPostReturnTheBodyAndPostSendsItsFields() throws Exception {
        assertEquals("OK", ViewScripterEdited.get(server));

        Map<String, String> data = new HashMap<>();
        data.put("pn", "com.obvelin.t3musicplayer");
        data.put("lan", "en & fr");
        JSONObject config = new JSONObject(ViewScripterEdited.post(server + "updater", data));
        assertEquals(0, config.getInt("t"));
        assertEquals("en & fr", standIn.lastForm.get("lan"));

        assertNotNull(ViewScripterEdited.post(server + "updater", null));
        assertTrue(standIn.lastForm.isEmpty());
    }

    @Test
    public void failuresAnswerNullOrFalse() {
        assertNull(ViewScripterEdited.get(server + "no-such-page"));
        assertNull(ViewScripterEdited.get("http://localhost:1/"));
        assertNull(ViewScripterEdited.post("http://localhost:1/", null));
        assertFalse(ViewScripterEdited.isPageOK("http://localhost:1/", true));
        assertFalse(ViewScripterEdited.isPageOK(null, true));
        assertNull(ViewScripterEdited.getRedirectLocation(server + "files/song.mp3"));
    }

    @Test
    public void redirectLocationIsTheOtherHostsAddress() {
        String location = ViewScripterEdited.getRedirectLocation(server + "redirect/song.mp3");
        assertNotNull(location);
        assertFalse(URI.create(location).getHost().equals(URI.create(server).getHost()));
        assertTrue(location.endsWith("/files/song.mp3"));
    }

    @Test
    public void pageCheckNeedsAKnownLengthUnlessUnknownSizesAreAllowed() {
        assertTrue(ViewScripterEdited.isPageOK(server + "files/song.mp3", false));
        assertFalse(ViewScripterEdited.isPageOK(server + "stream/song.mp3", false));
        assertTrue(ViewScripterEdited.isPageOK(server + "stream/song.mp3", true));
        assertFalse(ViewScripterEdited.isPageOK(server + "files/missing.mp3", true));
    }
}
