/*
 * Checks under Robolectric that the app's start-up preload fills every static object field of
 * SharedValues that the main sources read, and that it copies stored preferences into the option
 * fields; the second test sends preferences through the backup file and back. The set of read
 * fields comes from scanning the text under src/main/java, so the tests need the module directory
 * as working directory. Each test stores its preferences with commit before calling
 * preloadAllVariables or the backup methods, so the values are written before they are read.
 */
package com.obvelin.t3musicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SharedValuesTest {
    private ActivityFauteuilEdited app;
    private SharedPreferences pref;

    @Before
    public void setUp() {
        // The Robolectric application must be an ActivityFauteuilEdited, or this cast throws
        // ClassCastException before any test body runs.
        app = (ActivityFauteuilEdited) RuntimeEnvironment.getApplication();
        pref = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Every shared value that a line of the app reads, as the sources name it. */
    private static Set<String> fieldsTheCodeReads() throws Exception {
        Set<String> names = new TreeSet<>();
        List<Path> sources = Files.walk(Paths.get("src/main/java")).filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        // Captures the name after "SharedValues." unless an assignment follows, while "==" still
        // counts as a read. The possessive \w++ matters: for "SharedValues.abc = 1" a plain \w+
        // could back off to "ab", whose next character "c" passes the lookahead, and record a name
        // that is no field.
        Pattern qualified = Pattern.compile("SharedValues\\s*\\.\\s*(\\w++)(?!\\s*=[^=])");
        for (Path source : sources) {
            String text = new String(Files.readAllBytes(source), "UTF-8");
            // Text of SharedValues.java itself is not counted as a place that reads the values.
            if (source.endsWith("SharedValues.java")) continue;
            Matcher m = qualified.matcher(text);
            while (m.find()) names.add(m.group(1));
            // With the static wildcard import the fields appear unqualified, so any declared field
            // name found as a whole word, even in an assignment or a comment, counts as read.
            if (text.contains("import static com.obvelin.t3musicplayer.SharedValues.*")) {
                for (Field field : SharedValues.class.getDeclaredFields()) {
                    if (Pattern.compile("\\b" + field.getName() + "\\b").matcher(text).find()) names.add(field.getName());
                }
            }
        }
        return names;
    }

    @Test
    public void preloadGivesEveryReadValueAndTakesTheOptionsFromTheirPreferences() throws Exception {
        pref.edit().putBoolean("str_destructivities", false)
                .putBoolean("str_bilges", true)
                .putBoolean("str_rundlets", true)
                .putString("str_heronries", "2, 1, 4, 3, 0")
                .putString("str_centesimos", "saved-key")
                .putInt("pref_ad_type", 2)
                .putString("pref_downloads_folder", "/sdcard/Chosen")
                .commit();

        app.preloadAllVariables();

        Set<String> unset = new TreeSet<>();
        for (String name : fieldsTheCodeReads()) {
            Field field;
            try {
                field = SharedValues.class.getDeclaredField(name);
            } catch (NoSuchFieldException inAComment) {
                continue;
            }
            // Primitive fields cannot be null, and instance fields cannot be read with a null
            // receiver, so only static object fields are checked.
            if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                if (field.get(null) == null) unset.add(name);
            }
        }
        assertTrue("read but never set: " + unset, unset.isEmpty());

        assertFalse(SharedValues.option_suggestions);
        assertTrue(SharedValues.option_hd_mobile);
        assertTrue(SharedValues.option_status);
        assertTrue(SharedValues.option_hd_general);
        // The comma-separated str_heronries string becomes the int array converterOrder in the
        // same order: "2, 1, 4, 3, 0" gives {2, 1, 4, 3, 0}.
        assertArrayEquals(new int[]{2, 1, 4, 3, 0}, SharedValues.converterOrder);
        assertEquals("saved-key", SharedValues.str_link_to_converter_engine_3_apikey);
        assertEquals(2, SharedValues.iAd);
        assertEquals("/sdcard/Chosen", SharedValues.str_PathForDownloads);
        // Both links are built from the server_url resource, so only their prefix is fixed.
        String server = app.getString(R.string.server_url);
        assertTrue(SharedValues.str_link_to_updater.startsWith(server));
        assertTrue(SharedValues.str_link_to_converter_engine_3_fetch.startsWith(server));
    }

    @Test
    public void backupThenRestoreBringsTheSettingsBack() {
        app.preloadAllVariables();
        pref.edit().putBoolean("str_doux", true).putString("str_heronries", "3, 2, 1, 4, 0").putInt("pref_ad_type", 1).commit();

        ActivityFauteuilEdited.createBackupFile(app);
        // The backup is checked at the path that SharedValues.str_PathForYT3Config holds after the
        // preload above.
        assertTrue(new File(SharedValues.str_PathForYT3Config).exists());
        // Clearing the preferences makes the asserts below pass only if restore reads the values
        // back from the backup file.
        pref.edit().clear().commit();
        ActivityFauteuilEdited.restoreFromBackupFile(app);

        assertTrue(pref.getBoolean("str_doux", false));
        assertEquals("3, 2, 1, 4, 0", pref.getString("str_heronries", null));
        assertEquals(1, pref.getInt("pref_ad_type", 0));
        // Restore also updates the live fields, not just the stored preferences: str_doux true
        // shows up here as option_add_thumbs.
        assertTrue("the running app takes the restored values", SharedValues.option_add_thumbs);
        assertArrayEquals(new int[]{3, 2, 1, 4, 0}, SharedValues.converterOrder);
    }
}
