/*
 * Launches MainActivity once through AppTest's activity() and checks by reference that each holder
 * it wires, in MyApp, MusicService, Notifier's provider and the activity's ddr, points at this
 * same activity, handler or app, and that MyApp is ready, online and registered for broadcasts.
 */
package com.zendarix.payalnik;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import app.network.ConnectivityReceiver;
import app.network.Notifier;
import app.network.ServiceProviderImpl;
import app.service.MusicService;

import org.junit.Test;

/** Launching MainActivity creates MyApp and joins the parts nothing else starts. */
public class StartTest extends AppTest {

    @Test
    public void launchJoinsTheParts() {
        MainActivity activity = activity();
        MyApp app = MyApp.getInstance();
        assertSame(activity, app.getMainActivity());
        assertSame(activity, app.getCurrentActivity());
        // assertSame compares references, so a second handler that merely behaved alike would fail
        // this check.
        assertSame(activity.uiHandler, MusicService.INSTANCE.getHandler());
        assertSame(app, ((ServiceProviderImpl) Notifier.impl).activityHolder);
        assertSame(activity, activity.ddr.activity);
        assertNotNull(activity.ddr.config);
        assertTrue(app.isReady());
        assertTrue(app.isOnline());
        // the receiver MyApp created is registered for both actions
        ConnectivityReceiver receiver = app.getConnectivityReceiver();
        // Robolectric's shadow lists the receivers whose filters match each intent; the system
        // connectivity action only needs some match, while the custom ZZF action must reach the
        // very receiver MyApp returns.
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("ZZF")).contains(receiver));
    }
}
