/*
 * Downloads the tracks put on its blocking queue one at a time, on a daemon worker that
 * Factory.create starts. For each track it holds a power lock keyed by the track id, resolves a
 * missing stream link through the provider, and streams the body to a file while reporting
 * progress. Whatever the outcome, the finally block records the end time, shows the final
 * notification, releases the lock and calls onTrackFinished with either the file or the error
 * text.
 */
package app.network;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.model.Track;

import com.zendarix.payalnik.MyApp;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the queued tracks one after the other on its own thread, into the app's music folder,
 * with a notification on the track's channel.
 */
public final class TrackQueue implements Runnable {

    public static final Factory FACTORY = new Factory();

    public static final class Factory {
        /** A queue whose worker has started. */
        public TrackQueue create(ServiceProviderImpl provider) {
            TrackQueue queue = new TrackQueue(provider);
            // A queue built with new starts no worker, so tracks put on it are not taken.
            queue.worker.start();
            return queue;
        }
    }

    public final LinkedBlockingQueue<Track> tracks = new LinkedBlockingQueue<>();
    public final ServiceProviderImpl provider;
    public final Thread worker = new Thread(this, "TrackQueue");
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(50, TimeUnit.SECONDS).readTimeout(40, TimeUnit.SECONDS).build();

    public TrackQueue(ServiceProviderImpl provider) {
        this.provider = provider;
        // A daemon thread, so the worker does not keep the process alive.
        worker.setDaemon(true);
    }

    @Override
    public void run() {
        // take blocks until a track arrives, and only an interrupt ends the loop.
        try {
            while (true) download(tracks.take());
        } catch (InterruptedException e) {
            // the queue was stopped
        }
    }

    public void download(Track track) {
        PowerLockManager.Companion.getSharedInstance().acquire(track.id);
        File file = null;
        String error = null;
        try {
            notify(track, 0, null);
            // With tryNum 0, the provider either sets streamUrl and returns null or returns the
            // error text.
            if (track.streamUrl == null) error = provider.resolveStream(track, 0);
            if (track.streamUrl == null) {
                // A provider that returned null without setting the link still yields the generic
                // error text.
                if (error == null) error = MyApp.getInstance().getString(com.zendarix.payalnik.R.string.error);
            } else {
                file = fetch(track);
            }
        } catch (Exception e) {
            // valueOf turns a null message into the text "null", so onTrackFinished still gets an
            // error.
            error = String.valueOf(e.getMessage());
            // A failure partway through reports no file, though a partial file may already be on
            // disk.
            file = null;
        } finally {
            // The provider object is the lock for trackTimes.
            synchronized (provider) {
                provider.trackTimes.put(track.id, System.currentTimeMillis());
            }
            // A percent of 100 makes the notification final: the done icon, not ongoing and no
            // bar.
            notify(track, 100, error);
            // Released before the callbacks run, so a slow callback does not hold the power lock.
            PowerLockManager.Companion.getSharedInstance().release(track.id);
            for (NotificationCallback callback : provider.callbacks) callback.onTrackFinished(track, file, error);
        }
    }

    private File fetch(Track track) throws Exception {
        File folder = MyApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        folder.mkdirs();
        // Characters that file names cannot hold become underscores, so "AC/DC - Back" becomes
        // "AC_DC - Back".
        String name = name(track).replaceAll("[\\\\/:*?\"<>|]", "_");
        // Tracks with no extension get .mp3, and a resolver may set another one first.
        File file = new File(folder, name + (track.extension == null ? ".mp3" : track.extension));
        Request request = new Request.Builder().url(track.streamUrl).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new Exception("HTTP " + response.code());
            ResponseBody body = response.body();
            // contentLength is -1 when unknown, which keeps percent at 0 so no progress step is
            // shown.
            long total = body.contentLength();
            long done = 0;
            int shown = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // With total 5,000,000 and done 1,050,000, percent is 21. The product is
                    // computed as a long.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Updates only after a rise of 10 points over the last shown value: once 21 is
                    // shown, the next update needs 31.
                    if (percent >= shown + 10) {
                        shown = percent;
                        notify(track, percent, null);
                        for (NotificationCallback callback : provider.callbacks) callback.onTrackProgress(track, percent);
                    }
                }
            }
        }
        return file;
    }

    /** "artist - title", or the artist alone when the track has no title. */
    private static String name(Track track) {
        return track.getArtist() + (track.getTitle() == null ? "" : " - " + track.getTitle());
    }

    /** Shows the track's notification: its progress, or the end with the error text if any. */
    private void notify(Track track, int percent, String error) {
        // Without a manager no notification is shown, but the download still goes on.
        if (provider.notificationManager == null) return;
        Context context = MyApp.getInstance();
        // API 26 and later need a channel, which is taken from channelIds at channelIndex.
        Notification.Builder builder = Build.VERSION.SDK_INT > 25
                ? new Notification.Builder(context, provider.channelIds[provider.channelIndex])
                : new Notification.Builder(context);
        builder.setSmallIcon(percent < 100 ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(name(track))
                .setContentText(error != null ? error : percent + "%")
                .setOngoing(percent < 100);
        if (percent < 100) builder.setProgress(100, percent, false);
        // The track id cast to int is the notification id, so each progress update and the final
        // update replace one notification.
        provider.notificationManager.notify((int) track.id, builder.build());
    }
}
