package com.zendarix.payalnik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Base of the tests: the stand-in server runs and the settings point at it before the app's
 * configuration is first read; activity() starts the app as a device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final StubServer server = StubServer.start();

    static {
        server.pointSettings();
        // the directives answered to this user are empty unless a test puts some
        System.setProperty("payalnik.user", "quiet");
    }

    protected MainActivity activity() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the thread ends, so that it may post to the main thread and wait. */
    protected static void runUntilDone(Thread thread) throws InterruptedException {
        thread.start();
        long end = System.currentTimeMillis() + 60000;
        while (thread.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
