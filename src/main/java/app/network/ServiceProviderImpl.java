package app.network;

import android.app.NotificationManager;
import android.util.LongSparseArray;

import java.util.concurrent.CopyOnWriteArrayList;

import app.model.Track;
import app.servers.ServerRegistry;

import com.zendarix.payalnik.MyApp;

/** The state behind Notifier: callbacks, channels, the download queue and the track times. */
public final class ServiceProviderImpl implements ServiceProvider {
    public final CopyOnWriteArrayList<NotificationCallback> callbacks = new CopyOnWriteArrayList<>();
    /** The application, set at start; its main activity is the one Notifier reaches. */
    public MyApp activityHolder;
    /** When each track's download ended, by track id. */
    public LongSparseArray<Long> trackTimes;
    public NotificationManager notificationManager;
    public final String[] channelIds = {"downloads"};
    public final Object[] channels = new Object[channelIds.length];
    public int channelIndex = 0;
    public TrackQueue queue;

    /** The tracks come from the current search, so its provider resolves them. */
    @Override
    public String resolveStream(Track track, int tryNum) {
        return ServerRegistry.INSTANCE.getCurrentService().resolveStream(track, tryNum);
    }
}
