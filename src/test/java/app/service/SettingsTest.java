/*
 * Checks WebPreferences and ServerSettings. WebPreferences.Companion.getInstance() returns one
 * shared instance. setMethod only stages a value, and saveSettings commits it together with three
 * directive fields: a flag, a "dett" value and a "ds" value. saveSettings applies length and count
 * rules to these fields, traced in the second test. ServerSettings keeps the server that was last
 * set.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import app.AppConstants;
import app.net.settings.ServerSettings;

import com.zendarix.payalnik.AppTest;

import org.junit.Test;

/** WebPreferences and ServerSettings. */
public class SettingsTest extends AppTest {

    @Test
    public void methodAndSavedDirectivesAreStored() {
        activity();
        WebPreferences prefs = WebPreferences.Companion.getInstance();
        assertSame(prefs, WebPreferences.Companion.getInstance());
        // The same SharedPreferences object, read directly to confirm that the values were
        // committed.
        SharedPreferences stored = prefs.prefs;
        // setMethod only stages; saveSettings commits it with the directives
        prefs.prefs.edit().clear().commit();
        // With the store cleared, getMethod falls back to the configured default.
        assertEquals(AppConstants.AppConfig.getInstance().defaultMethod, prefs.getMethod());
        prefs.setMethod("server");
        prefs.saveSettings(new String[]{"true", "stats-on", "dsvalue"});
        assertEquals("server", prefs.getMethod());
        assertTrue(prefs.sdlEnabled);
        assertEquals("stats-on", prefs.dettValue);
        assertEquals("stats-on", stored.getString("dett", null));
        assertEquals("dsvalue", stored.getString("ds", null));
        // Saving the settings also sets backendOrder to 12345.
        assertEquals(12345, prefs.backendOrder);
    }

    @Test
    public void saveSettingsKeepsItsLengthAndCountRules() {
        activity();
        WebPreferences prefs = WebPreferences.Companion.getInstance();
        prefs.saveSettings(new String[]{"true", "first", "dsone"});
        // four characters or fewer are not stored
        prefs.saveSettings(new String[]{"false", "abcd", "xy"});
        assertFalse(prefs.sdlEnabled);
        assertEquals("first", prefs.dettValue);
        // The earlier "dsone" remains because "xy" was too short to replace it.
        assertEquals("dsone", prefs.prefs.getString("ds", null));
        // not three fields, or a null first one: nothing changes
        prefs.saveSettings(new String[]{"true", "second"});
        prefs.saveSettings(new String[]{null, "third", "dsthree"});
        // The flag stays false from the previous call, so neither rejected call changed it.
        assertFalse(prefs.sdlEnabled);
        assertEquals("first", prefs.dettValue);
    }

    @Test
    public void converterServerIsKept() {
        activity();
        ServerSettings settings = ServerSettings.getInstance();
        // The secondary server from the configuration is stored and read back unchanged.
        settings.setServer(AppConstants.AppConfig.getInstance().secondaryServer);
        assertEquals(AppConstants.AppConfig.getInstance().secondaryServer, settings.getServer());
    }
}
