/*
 * Queues tracks for background handling and keeps a list of notification callbacks, with all state
 * held in one shared ServiceProviderImpl reached through the static impl field. notifyTrack needs
 * two things to proceed: a main activity from the provider's activity holder, and a passing
 * write-permission check. When both hold and the track has a URL, it creates the notification
 * manager, the channel for the current channel index and the track queue on first need, then adds
 * the track to the queue. A track without a URL, or a failed permission check, produces an error
 * toast instead; with no main activity nothing happens.
 */
package app.network;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.LongSparseArray;
import android.widget.Toast;

import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.LinkedBlockingQueue;

import app.model.Track;

public final class Notifier {

    public static final Notifier INSTANCE = new Notifier();

    /**
     * Declared as ServiceProvider, but each member below casts it to ServiceProviderImpl to reach
     * its fields, so any other implementation assigned here would make those casts throw
     * ClassCastException.
     */
    public static final ServiceProvider impl = new ServiceProviderImpl();

    public final void addCallback(NotificationCallback callback) {

        // A null callback always ends in an exception: Intrinsics.checkNotNullParameter is called,
        // then throw null.
        if (callback == null) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            throw null;
        }
        ((ServiceProviderImpl)
                impl).callbacks.add(callback);
    }

    /**
     * Removing a callback that is not in the list leaves the list unchanged.
     */
    public final void removeCallback(NotificationCallback callback) {

        if (callback == null) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            throw null;
        }
        ((ServiceProviderImpl)
                impl).callbacks.remove(callback);
    }


    public final void notifyTrack(Track track) {
        if (track == null) {

            Intrinsics.checkNotNullParameter(track, "track");
            throw null;
        }
        ServiceProvider provider = Notifier.impl;
        MainActivity mainActivity = ((ServiceProviderImpl) provider).activityHolder.getMainActivity();
        if (mainActivity != null && mainActivity.checkWritePermission(true)) {
            // When permission is granted but the URL is null, only the error toast appears and the
            // track is not queued.
            if (track.getUrl() == null) {
                Toast.makeText(mainActivity,
                        mainActivity.getResources().getString(R.string.error),
                        Toast.LENGTH_LONG).show();
            } else {
                // Each object created here is stored on the provider, so later calls reuse it
                // instead of building a new one.
                if (((ServiceProviderImpl) provider).trackTimes == null) {
                    ((ServiceProviderImpl) provider).trackTimes = new LongSparseArray<>();
                }

                if (((ServiceProviderImpl) provider).notificationManager == null) {
                    ((ServiceProviderImpl) provider).notificationManager = (NotificationManager)
                            ((ServiceProviderImpl) provider).activityHolder.getSystemService(Context.NOTIFICATION_SERVICE);
                }

                Object[] channels = ((ServiceProviderImpl) provider).channels;
                // The channel slot and its id are both picked by the provider's channelIndex, so
                // both arrays need an entry at that index.
                int index = ((ServiceProviderImpl) provider).channelIndex;
                Object channel = channels[index];
                String id = ((ServiceProviderImpl) provider).channelIds[index];
                NotificationManager manager = ((ServiceProviderImpl) provider).notificationManager;
                // A missing channel id throws before any channel is created.
                if (id == null) {
                    Intrinsics.checkNotNullParameter(id, "channelId");
                    throw null;
                }

                // Notification channels exist only on API 26 and later
                if (Build.VERSION.SDK_INT > 25 && channel == null) {
                    // This fallback manager lives only in the local variable; the provider's field
                    // stays null, so the next call repeats the lookup.
                    if (manager == null) {
                        manager =
                                (NotificationManager)
                                        MyApp.Companion.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                    NotificationChannel notificationChannel = new NotificationChannel(id, "dnc_name", NotificationManager.IMPORTANCE_LOW);
                    channel = notificationChannel;
                    notificationChannel.setDescription("dnc_description");
                    notificationChannel.enableLights(true);
                    if (manager != null) {
                        manager.createNotificationChannel(notificationChannel);
                    }
                }

                // Writing the channel back fills the slot after the first call on API 26 and
                // later, so later calls with the same index skip creation; below API 26 the slot
                // stays null.
                channels[index] = channel;

                // The queue is built once around the provider and reused for every later track.
                if (((ServiceProviderImpl) provider).queue == null) {
                    ((ServiceProviderImpl) provider).queue = app.network.TrackQueue.FACTORY.create((ServiceProviderImpl) provider);
                }

                if (((ServiceProviderImpl) provider).queue == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                LinkedBlockingQueue<Track> queue = ((ServiceProviderImpl) provider).queue.tracks;
                if (queue == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // Only enqueues the track; whatever takes items from tracks does the actual work.
                queue.add(track);
            }
        } else if (((ServiceProviderImpl) Notifier.impl).activityHolder.getMainActivity() != null) {
            mainActivity = ((ServiceProviderImpl) Notifier.impl).activityHolder.getMainActivity();
            Activity activity = ((ServiceProviderImpl) Notifier.impl).activityHolder.getMainActivity();
            String string = null;
            if (activity != null) {
                Resources resources = activity.getResources();
                if (resources != null) {
                    string = resources.getString(R.string.error);
                }
            }
            Toast.makeText(mainActivity, Intrinsics.stringPlus(string, " CAN'T WRITE, PERMISSION REQUIRED"), Toast.LENGTH_LONG).show();
        }
    }


}
