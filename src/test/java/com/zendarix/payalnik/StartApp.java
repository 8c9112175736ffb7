/*
 * Launches MainActivity against the stub server and prints what the app set up: its online state,
 * the ad panels with their sizes, the advertiser preferences and tag, the saved settings and the
 * search servers. The static block runs after AppTest's, so its "payalnik.user" value replaces
 * "quiet". That value comes from the "user.directives" system property, or "default" when it is
 * not set. The test asserts nothing; its output is the result.
 */
package com.zendarix.payalnik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.AppConstants;
import app.servers.ServerRegistry;
import app.service.WebPreferences;
import app.shared.core.Settings;
import app.shared.core.ads.AdPanel;

import org.junit.Test;

/**
 * Starts the app: the stand-in server runs (AppTest), MainActivity is launched under Robolectric as a
 * device would, and what started is printed. Run with: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppTest {
    static {
        // the directives of the stand-in's data file for its default user
        System.setProperty("payalnik.user", System.getProperty("user.directives", "default"));
    }

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + server.url());
        MainActivity activity = activity();
        MyApp app = MyApp.getInstance();
        System.out.println("started " + app + " and " + activity + ", online: " + app.isOnline());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Waits up to 30 seconds for a running thread named "ZZTR", so that its work is done
            // before the printing.
            if (thread.getName().equals("ZZTR")) thread.join(30000);
        }
        // The half-second pause and the looper idle let posted main-thread work run before the
        // state is read.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("directives from " + AppConstants.AppConfig.getInstance().adUrl + ":");
        // For each ad panel, prints its key and mode, and compares its layout size with the screen
        // size in the panel's metrics.
        for (AdPanel panel : activity.adPanels) {
            System.out.println("  ad panel " + panel.adView.adKey + " mode " + panel.mode + ", "
                    + panel.adView.getLayoutParams().width + "x" + panel.adView.getLayoutParams().height
                    + " on a " + panel.metrics.widthPixels + "x" + panel.metrics.heightPixels + " screen");
        }
        System.out.println("  advertiser preferences: " + String.join(", ", new com.zendarix.payalnik.ads.AdPreferences().getAdvertiserPreferences())
                + "; tag: " + Settings.INSTANCE.getTag());
        WebPreferences prefs = WebPreferences.Companion.getInstance();
        // Reads "ds" straight from the stored preferences.
        System.out.println("  saved settings: sdl " + prefs.sdlEnabled + ", dett " + prefs.dettValue + ", ds " + prefs.prefs.getString("ds", null));
        System.out.println("  search servers: " + String.join(", ", ServerRegistry.INSTANCE.getServerNames()));
        System.out.println("  current search provider: " + ServerRegistry.INSTANCE.getCurrentService().getClass().getSimpleName());
    }
}
