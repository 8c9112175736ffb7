/*
 * Checks that a track passed to Notifier.INSTANCE.notifyTrack is downloaded and reported through
 * every registered NotificationCallback, with the file written, notifications posted and power
 * locks released. The shared callback pushes each onTrackFinished call into the bounded queue
 * finished, and next() takes one entry at a time from it. start() runs before each test: it resets
 * the state on the ServiceProviderImpl behind Notifier and on the shared PowerLockManager, then
 * registers the callback. The test bodies then call notifyTrack and read the outcomes in the order
 * they finished.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.PowerManager;

import app.model.Track;

import com.zendarix.payalnik.AppTest;
import com.zendarix.payalnik.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Tracks handed to Notifier download through TrackQueue with notifications and locks. */
public class DownloadTest extends AppTest {
    /**
     * Holds one {track, file, error} array per finished download; add throws if ten entries are
     * already waiting.
     */
    final BlockingQueue<Object[]> finished = new ArrayBlockingQueue<>(10);
    /**
     * Progress is ignored; only the final outcome of each download is checked.
     */
    final NotificationCallback callback = new NotificationCallback() {
        @Override
        public void onTrackProgress(Track track, int percent) {
        }

        @Override
        public void onTrackFinished(Track track, File file, String error) {
            // The arguments keep their order, so done[0] is the track, done[1] the file (null on
            // failure) and done[2] the error text (null on success).
            finished.add(new Object[]{track, file, error});
        }
    };
    /**
     * The cast gives the tests access to the fields they reset and inspect: notificationManager,
     * channels, callbacks, queue and trackTimes.
     */
    ServiceProviderImpl impl;

    @Before
    public void start() {
        // Launches MainActivity so that MyApp.getInstance() returns the new application before the
        // notifier state is reset.
        activity();
        // Robolectric gives every test a new application; the process-wide state made for an
        // earlier one goes
        impl = (ServiceProviderImpl) Notifier.impl;
        // Both are cleared so they are built again for the new application; the third test relies
        // on notificationManager staying null when nothing is queued.
        impl.notificationManager = null;
        impl.channels[0] = null;
        // Callbacks left from earlier tests would otherwise also receive this test's outcomes and
        // could fill the queue.
        impl.callbacks.clear();
        // Clears the shared instance so no lock manager from an earlier test is reused.
        PowerLockManager.Companion.setInstance(null);
        // Added after the clear, so at the start of each test this is the only callback.
        Notifier.INSTANCE.addCallback(callback);
    }

    /**
     * Builds a track from the stub server's entry for the id; streamUrl is set to the media URL,
     * and the song id lets the assertions look up the expected name and size.
     */
    private Track track(String id) {
        Track track = new Track(3, server.byId(id).artist, server.byId(id).title, server.mediaUrl(server.byId(id)));
        track.streamUrl = track.url;
        track.setSongId(id);
        return track;
    }

    private Object[] next() throws InterruptedException {
        // Waits up to 30 seconds, so a hung download fails the test with a message instead of
        // blocking it.
        Object[] done = finished.poll(30, TimeUnit.SECONDS);
        assertNotNull("no download finished", done);
        return done;
    }

    @Test
    public void downloadsTracksToFilesWithNotifications() throws Exception {
        shadowOf(MyApp.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Track first = track("1001");
        // a video-site result: its whole title is the artist, and it has no title
        Track second = track("1002");
        second.setArtist(second.getArtist() + " - " + second.getTitle());
        second.setTitle(null);
        Notifier.INSTANCE.notifyTrack(first);
        Notifier.INSTANCE.notifyTrack(second);
        for (Track track : new Track[]{first, second}) {
            Object[] done = next();
            assertEquals(track, done[0]);
            assertNull(done[2]);
            File file = (File) done[1];
            String name = server.byId(track.getSongId()).artist + " - " + server.byId(track.getSongId()).title;
            assertEquals(name + ".mp3", file.getName());
            assertEquals(server.byId(track.getSongId()).size, file.length());
            // The stub serves each track's bytes beginning with "<songId>:", so this confirms that
            // the file holds that track's audio.
            assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith(track.getSongId() + ":"));
            assertNotNull(impl.trackTimes.get(track.id));
        }
        NotificationManager manager = (NotificationManager) MyApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getNotificationChannels().size());
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // One notification per track, posted on the single channel counted above; the first shows
        // "100%".
        assertEquals(2, notifications.size());
        assertEquals("100%", shadowOf(notifications.get(0)).getContentText().toString());
        for (Notification notification : notifications)
            assertFalse(shadowOf(notification).getContentTitle().toString().endsWith("null"));
        // Once both downloads are done, the wake lock is no longer held.
        assertFalse(((PowerManager.WakeLock) ShadowPowerManager.getLatestWakeLock()).isHeld());
    }

    @Test
    public void failedDownloadIsReportedAndLocksGoWithTheLastId() throws Exception {
        shadowOf(MyApp.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Track missing = track("1001");
        // The stub has no media for id 9999, so this request gets a 404.
        missing.streamUrl = server.url() + "media/9999.mp3";
        NotificationCallback removed = new NotificationCallback() {
            @Override
            public void onTrackProgress(Track track, int percent) {
            }

            @Override
            public void onTrackFinished(Track track, File file, String error) {
                finished.add(new Object[]{"removed"});
            }
        };
        Notifier.INSTANCE.addCallback(removed);
        Notifier.INSTANCE.removeCallback(removed);
        Notifier.INSTANCE.notifyTrack(missing);
        Object[] done = next();
        assertEquals(missing, done[0]);
        assertNull(done[1]);
        assertEquals("HTTP 404", done[2]);
        // A 200 ms poll that returns nothing shows that the removed callback added no "removed"
        // entry.
        assertNull(finished.poll(200, TimeUnit.MILLISECONDS));

        PowerLockManager locks = PowerLockManager.Companion.getSharedInstance();
        locks.acquire(1);
        locks.acquire(2);
        // Releasing id 1 while id 2 still holds the lock must leave the wake lock held.
        locks.release(1);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        locks.release(2);
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void withoutPermissionOrUrlNothingIsQueued() {
        Notifier.INSTANCE.notifyTrack(track("1001"));
        assertEquals("Error CAN'T WRITE, PERMISSION REQUIRED", ShadowToast.getTextOfLatestToast());

        shadowOf(MyApp.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Track noUrl = new Track(4);
        Notifier.INSTANCE.notifyTrack(noUrl);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertTrue(impl.queue == null || impl.queue.tracks.isEmpty());
        assertNull(impl.notificationManager);
    }
}
