/*
 * Sends connectivity broadcasts through Robolectric to the ConnectivityReceiver that MyApp
 * creates, and records each listener callback in events as text. The tests check both the reported
 * flags and MyApp.isOnline. network sets the shadow ConnectivityManager's active network and the
 * Wi-Fi address, broadcasts, and then idles the main looper so the receiver runs before the
 * asserts. The tests show that an address change while connected is reported only after a delay,
 * and that device broadcasts pass on their DPID extra, or -1 when there is none.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zendarix.payalnik.AppTest;
import com.zendarix.payalnik.MyApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;

/** Broadcasts reach the listeners and MyApp.isOnline(). */
public class ConnectivityTest extends AppTest {
    final ArrayList<String> events = new ArrayList<>();

    /**
     * Callbacks are logged in the order they arrive, so the last entries are the newest reports.
     */
    final ConnectivityReceiver.ConnectivityListener listener = new ConnectivityReceiver.ConnectivityListener() {
        @Override
        public int onDeviceEvent(long deviceId, boolean isEnabled) {
            events.add("device " + deviceId);
            return 0;
        }

        @Override
        public void onConnectionChanged(boolean isConnected, boolean isChanged) {
            events.add(isConnected + " " + isChanged);
        }
    };

    private void network(boolean connected, int ip) {
        MyApp app = MyApp.getInstance();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either a connected Wi-Fi network is active, or there is no active network at all, which
        // means offline.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(wifiWithIp(ip));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.net.wifi.WifiInfo wifiWithIp(int ip) {
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        // An ip of 0 leaves the info without an address.
        if (ip == 0) return info;
        try {
            java.net.InetAddress address = java.net.InetAddress.getByAddress(
                    new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
            // The setter is reached by reflection because it is not part of the public API.
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(info, "setInetAddress",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.net.InetAddress.class, address));
        } catch (java.net.UnknownHostException e) {
            throw new AssertionError(e);
        }
        return info;
    }

    @Test
    public void connectivityBroadcastsReachListenersAndIsOnline() {
        activity();
        MyApp app = MyApp.getInstance();
        // The test's listener is added next to MyApp's own listener, which the receiver already
        // holds.
        app.getConnectivityReceiver().addListener(listener);
        network(false, 0);
        assertFalse(app.isOnline());
        assertEquals("false false", events.get(events.size() - 1));
        network(true, 0x0100007f);
        assertTrue(app.isOnline());
        assertEquals("true false", events.get(events.size() - 1));
        // later events without a pending reconnect report no change; the app stays online
        network(true, 0x0100007f);
        assertEquals("false false", events.get(events.size() - 1));
        assertTrue(app.isOnline());
    }

    @Test
    public void reconnectIsReportedLaterAndDeviceEventsPassTheExtra() {
        activity();
        MyApp app = MyApp.getInstance();
        app.getConnectivityReceiver().addListener(listener);
        network(false, 0);
        network(true, 0);
        // Going from offline to online is reported at once as connected and unchanged.
        assertEquals("true false", events.get(events.size() - 1));
        int before = events.size();
        network(true, 0x0200007f);
        // A new address while connected is not reported right away, so nothing new is logged yet.
        assertEquals(before, events.size());
        // After 500 ms on the looper clock, the delayed report arrives with isChanged set to true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("true true", events.get(events.size() - 1));

        // The ACTION_KEY broadcast passes DPID 42 on. The ZZF broadcast carries no extra and is
        // answered with -1, so the receiver also handles that action.
        app.sendBroadcast(new Intent(ConnectivityReceiver.Companion.getACTION_KEY()).putExtra("DPID", 42));
        app.sendBroadcast(new Intent("ZZF"));
        shadowOf(Looper.getMainLooper()).idle();
        // The two device events arrive in the order they were sent.
        assertEquals("device 42", events.get(events.size() - 2));
        assertEquals("device -1", events.get(events.size() - 1));
    }
}
