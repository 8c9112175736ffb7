/*
 * Drives the app's remote directive handling end to end: each test stores directive lines under
 * the user key "quiet" on the stub server, launches MainActivity, waits for the fetch thread and
 * pumps the main looper, then inspects the ad panels, settings and preferences those lines
 * produced. A dd_cu line describes a panel as '#'-separated fields, whose third field is compared
 * with the stored UMID, whose fourth and fifth act as interval and delay, and whose last picks the
 * size mode. Settings and MyApp state set before start() carries into the launch, so the order of
 * calls inside each test matters.
 */
package com.zendarix.payalnik.dd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import app.servers.ServerRegistry;
import app.service.WebPreferences;
import app.shared.core.Settings;
import app.shared.core.ads.AdPanel;

import com.zendarix.payalnik.AppTest;
import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.ads.AdPreferences;
import com.zendarix.payalnik.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.RecordedRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The remote directives reach their effects. */
public class DirectivesTest extends AppTest {

    @After
    public void quiet() {
        // An empty list rather than removal: the stub falls back to its "default" lines when the
        // user key is missing, so removing it would hand the next launch other directives.
        server.directives.put("quiet", new ArrayList<>());
    }

    /** Starts the app with these directives and waits for the fetch and the panels it launches. */
    private MainActivity start(long waitMs, String... lines) throws Exception {
        // The app's directive request carries X-User "quiet" (asserted in the first test), so
        // these lines are what the stub answers this launch with.
        server.directives.put("quiet", new ArrayList<>(Arrays.asList(lines)));
        MainActivity activity = activity();
        // Joins each thread named ZZTR, at most 30 s each, so the directive fetch has finished
        // before the looper is pumped; only threads alive at this moment are seen.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ZZTR")) thread.join(30000);
        }
        long end = System.currentTimeMillis() + waitMs;
        // Robolectric's main looper runs posted work only when idled, so it is drained every 20 ms
        // until waitMs has passed, letting posted panel launches run.
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
        return activity;
    }

    @Test
    public void eachPrefixReachesItsEffect() throws Exception {
        // The unknown dd_x and the empty dd_sd: come last, and the asserts below require that they
        // leave the earlier effects in place.
        MainActivity activity = start(500,
                "dd_cu:ad-main#key-main#7#-1#0#1",
                "dd_ad:a1#b2#c3#d4#e5#f6#k1=v1>>k2=v2#TAGZZ12345#i9",
                "dd_sl:4#5",
                "dd_sd:true#stats-on#dsvalue",
                "dd_x",
                "dd_sd:");
        awaitPanels(activity, 1);
        AdPanel panel = activity.adPanels.get(0);
        assertEquals("key-main", panel.adView.adKey);
        assertEquals(View.VISIBLE, panel.adView.getVisibility());
        assertEquals(panel.container, panel.adView.getParent());
        assertEquals(activity.root, panel.container.getParent());
        assertEquals(View.GONE, panel.adView.findViewById(R.id.fab_search).getVisibility());
        DisplayMetrics m = panel.metrics;
        // Mode 1 gives 98% of the width and 95% of the height, truncated by the int cast: on a 320
        // by 470 screen that is 313 by 446.
        assertEquals((int) (m.widthPixels * 0.98), panel.adView.getLayoutParams().width);
        assertEquals((int) (m.heightPixels * 0.95), panel.adView.getLayoutParams().height);
        Settings.INSTANCE.load();
        // Showing the panel stored its third field, 7, under UMID; load() re-reads the settings
        // before the check.
        assertEquals(7, Settings.INSTANCE.getInt("UMID", 0));
        // the ad views were loaded again after the advertiser preferences came
        assertEquals(2, panel.adView.loads);

        // The nine dd_ad fields are expected in order, except that TAGZZ12345 comes back without
        // its ZZ, and that same value becomes the Settings tag.
        assertArrayEquals(new String[]{"a1", "b2", "c3", "d4", "e5", "f6", "k1=v1>>k2=v2", "TAG12345", "i9"},
                new AdPreferences().getAdvertiserPreferences());
        assertEquals("TAG12345", Settings.INSTANCE.getTag());
        // dd_sl:4#5 must leave exactly these two server names, in this order.
        assertEquals(Arrays.asList("video", "xiami"), Arrays.asList(ServerRegistry.INSTANCE.getServerNames()));
        WebPreferences prefs = WebPreferences.Companion.getInstance();
        assertTrue(prefs.sdlEnabled);
        assertEquals("stats-on", prefs.dettValue);
        // The last recorded directive request is the one this launch made; the stub answers 400
        // unless X-Lang, X-Package, android and X-Version are all present.
        RecordedRequest request = server.directiveRequests.get(server.directiveRequests.size() - 1);
        assertEquals("POST", request.getMethod());
        assertEquals(MyApp.getInstance().getPackageName(), request.getHeader("X-Package"));
        assertEquals("android", request.getHeader("android"));
        assertEquals("8", request.getHeader("X-Version"));
        assertEquals("quiet", request.getHeader("X-User"));
    }

    @Test
    public void storedUmidSuppressesAllBut555And666() throws Exception {
        // UMID 9 equals the first line's third field, so that line is suppressed; the second
        // line's non-numeric x yields no panel either.
        Settings.INSTANCE.putInt("UMID", 9);
        assertTrue(keys(start(500, "dd_cu:a#suppressed#9#-1#0#2", "dd_cu:a#noGvc#x#-1#0#2")).isEmpty());
        // Nothing was shown above, so UMID still holds 9 and a line with 8 is shown.
        assertEquals(Arrays.asList("other"), shown(1, "dd_cu:a#other#8#-1#0#2"));
        // 555 and 666 are shown even when the stored UMID equals the line's own value.
        for (int gvc : new int[]{555, 666}) {
            Settings.INSTANCE.putInt("UMID", gvc);
            assertEquals(Arrays.asList("always"), shown(1, "dd_cu:a#always#" + gvc + "#-1#0#2"));
        }
    }

    @Test
    public void panelSizeFollowsModeAndOrientation() throws Exception {
        for (String qualifiers : new String[]{"port", "land"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            // gvc values not shown before, so the stored UMID suppresses none
            int gvc = qualifiers.equals("port") ? 40 : 50;
            // One line for each mode 1, 2, 3, -2 and 0, so five panels are expected per
            // orientation.
            MainActivity activity = start(500, "dd_cu:a#m1#" + (gvc + 1) + "#-1#0#1", "dd_cu:a#m2#" + (gvc + 2) + "#-1#0#2",
                    "dd_cu:a#m3#" + (gvc + 3) + "#-1#0#3", "dd_cu:a#m-2#" + (gvc + 4) + "#-1#0#-2", "dd_cu:a#m0#" + (gvc + 5) + "#-1#0#0");
            awaitPanels(activity, 5);
            for (AdPanel panel : activity.adPanels) {
                double w = panel.metrics.widthPixels, h = panel.metrics.heightPixels;
                boolean port = qualifiers.equals("port");
                // Guards that setQualifiers really changed the orientation before the sizes are
                // compared.
                assertEquals(port, w < h);
                int[] expected;
                // For example, mode 3 on a 320 by 470 portrait screen expects (int)(320*0.92)=294
                // by (int)(470*0.5)=235; modes 2 and 0 take the default row.
                switch (panel.mode) {
                    case 1: expected = new int[]{(int) (w * 0.98), (int) (h * 0.95)}; break;
                    case 3: expected = new int[]{(int) (w * (port ? 0.92 : 0.7)), (int) (h * 0.5)}; break;
                    case -2: expected = new int[]{(int) (w * (port ? 0.92 : 0.66)), ViewGroup.LayoutParams.WRAP_CONTENT}; break;
                    default: expected = new int[]{(int) (w * (port ? 0.92 : 0.7)), (int) (h * (port ? 0.72 : 0.94))};
                }
                ViewGroup.LayoutParams params = panel.adView.getLayoutParams();
                // The message is the panel's key, m1 to m0, so a failure names its mode.
                assertArrayEquals(panel.adView.adKey, expected, new int[]{params.width, params.height});
            }
        }
    }

    @Test
    public void blockedTagsChooseKeyAndIdByPosition() throws Exception {
        // With tagA blocked before launch: the first line's ids and keys are '---'-separated
        // lists, each key carrying its tag after '___', and the unblocked second key must come
        // with the second id.
        MyApp.getInstance().getBlockedTags().add("tagA");
        MainActivity activity = start(500,
                "dd_cu:id-a---id-b#key-a___tagA---key-b___tagB#21#-1#0#1",
                "dd_cu:id-c#key-c___tagA#22#-1#0#1",
                "dd_cu:update-1#key-u#23#-1#0#1");
        awaitPanels(activity, 1);
        // The id-c line offers only a tagA key and the update-1 line yields no panel either,
        // leaving key-b alone.
        assertEquals(Arrays.asList("key-b"), keys(activity));
        assertEquals("id-b", activity.adPanels.get(0).adView.adId);
    }

    @Test
    public void intervalAndDelayCountFromTheLastRequestAndShow() throws Exception {
        MyApp app = MyApp.getInstance();
        // Both times set to now: the 60000 ms interval cannot pass within the test, while the 3000
        // ms delay lapses a few seconds after launch.
        app.setLastRequestTime(System.currentTimeMillis());
        app.setLastShownTime(System.currentTimeMillis());
        MainActivity activity = start(1000, "dd_cu:a#tooSoon#31#60000#0#1", "dd_cu:a#later#32#-1#3000#1");
        // After the 1000 ms pump the delayed panel must not be up yet.
        assertTrue(keys(activity).isEmpty());
        long end = System.currentTimeMillis() + 6000;
        // Pumps for up to 6 s until the delayed panel appears; the list must then hold only it.
        while (activity.adPanels.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("later"), keys(activity));
    }

    private List<String> shown(int n, String... lines) throws Exception {
        MainActivity activity = start(500, lines);
        awaitPanels(activity, n);
        return keys(activity);
    }

    /** Waits until the activity shows n panels, a slow machine taking longer to post them. */
    private static void awaitPanels(MainActivity activity, int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (activity.adPanels.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exact count: the loop stops once n are reached, and extra panels posted by then also
        // fail here.
        assertEquals(n, activity.adPanels.size());
    }

    private static List<String> keys(MainActivity activity) {
        List<String> keys = new ArrayList<>();
        // Keys follow the activity's panel order, so the list comparisons in the tests are
        // order-sensitive.
        for (AdPanel panel : activity.adPanels) keys.add(panel.adView.adKey);
        return keys;
    }
}
