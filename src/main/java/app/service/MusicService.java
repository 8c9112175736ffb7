/*
 * Runs track loading on a background thread, reports progress as Android Messages to one static
 * Handler, and builds Retrofit clients. PlaybackWorker.start records a search provider and a
 * request code, posts a PLAY status and starts a thread. run empties the cached-media folder,
 * loads tracks and hands them to CacheWriter, then posts either STOP with the track count or ERROR
 * with the provider's error text. stop cancels the provider, interrupts the thread and posts STOP.
 * Each message carries the request code in what, the status in arg1, a track count in arg2 and
 * error text in obj.
 */
package app.service;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.os.Handler;
import android.os.Message;

import app.servers.BaseSearchProvider;

import cache.CacheWriter;

import com.zendarix.payalnik.MyApp;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.model.Track;

public final class MusicService {

    /**
     * Shared by every sender; while it is null, dispatch drops messages and PlaybackWorker.start
     * does nothing.
     */
    public static Handler handler;

    /**
     * Values are in milliseconds, so 50000 is 50 seconds. createService takes its timeouts as
     * arguments and does not read these constants.
     */
    public static final long CONNECT_TIMEOUT = 50000L;
    public static final long READ_TIMEOUT = 40000L;
    public static final long WRITE_TIMEOUT = 80000L;
    public static final long CALL_TIMEOUT = 100000L;
    /**
     * PLAY, STOP and ERROR travel in Message.arg1 as statuses, while run compares the request code
     * in what against MSG_UPDATE to choose the second argument to CacheWriter.write.
     */
    public static final int MSG_PLAY = 1;
    public static final int MSG_STOP = 2;
    public static final int MSG_LOAD = 10;
    public static final int MSG_UPDATE = 11;
    public static final int MSG_ERROR = 13;


    public static PlaybackWorker worker;


    /**
     * An instance setter on a static field, so every caller shares a single handler.
     */
    public final void setHandler(Handler value) {

        handler = value;
    }

    public final Handler getHandler() {
        return handler;
    }





    static {
        worker = new PlaybackWorker();
    }

    /**
     * Does nothing when no run is active, that is, when thread is null.
     */
    public final void stop() {

        PlaybackWorker playbackWorker = worker;
        Thread thread = playbackWorker.thread;
        if (thread != null) {
            // Clearing thread before the interrupt makes the running thread fail its identity
            // checks in run, so it posts no result; the STOP sent below is then the only final
            // message for that request.
            playbackWorker.thread = null;

            BaseSearchProvider searchProvider = playbackWorker.provider;
            if (searchProvider == null) {
                Intrinsics.throwUninitializedPropertyAccessException("provider");
                throw null;
            }
            // A worker that was never started has no provider, but its thread is also null, so
            // this point is not reached in that case.
            searchProvider.cancel();
            if (thread == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            thread.interrupt();
            MusicService musicService = MusicService.INSTANCE;
            int what = playbackWorker.messageWhat;
            // The UI receives a STOP status under the cancelled request's code.
            musicService.sendMessage(what, MSG_STOP);

        }
    }


    // Builds a Retrofit service with Gson conversion and the given timeouts
    public final <T> T createService(Class<T> cls, String base_url, long connectTimeout, long readTimeout) {

        if (cls == null) {
            Intrinsics.checkNotNullParameter(cls, "clazz");
            throw null;
        }
        if (base_url == null) {
            Intrinsics.checkNotNullParameter(base_url, "baseUrl");
            throw null;
        }
        // Each call installs a new CookieManager that accepts all cookies as the JVM-wide default
        // CookieHandler, replacing any earlier default.
        CookieManager cookieManager =
                new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);

        // Only the connect and read timeouts are set through the builder copy; the write and call
        // timeouts keep OkHttp's defaults.
        OkHttpClient client = new OkHttpClient();

        OkHttpClient.Builder build = client.newBuilder();

        build.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        build.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        client = build.build();

        Objects.requireNonNull(base_url, "baseUrl == null");
        // HttpUrl.get throws IllegalArgumentException for a string that is not a valid http or
        // https URL.
        HttpUrl url = HttpUrl.get(base_url);

        List<String> list = url.pathSegments();
        String last = list.get(list.size() - 1);
        String message;
        if (!"".equals(last)) {
            message = "baseUrl must end in /: " + url;
            throw new IllegalArgumentException(message);
        }
        Gson gson = new Gson();

        // Retrofit puts its built-in converter before the Gson factory, as converters are tried in
        // list order.
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        // Retrofit.create returns a proxy implementing cls and rejects a cls that is not an
        // interface.
        return retrofit.create(cls);

    }


    /**
     * Takes a pooled Message; if no handler is set, dispatch drops it.
     */
    public final void sendMessage(final int what, final int arg) {

        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg;
        Intrinsics.checkNotNullExpressionValue(msg, "msg");
        dispatch(msg);
    }

    public final void dispatch(Message msg) {
        if (msg == null) {
            Intrinsics.checkNotNullParameter(msg, "msg");
            throw null;
        }
        // The static field is read once into a local, so a handler cleared by another thread
        // between the check and the send cannot cause a call on null.
        Handler handler = MusicService.handler;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }


    public final long getReadTimeout() {
        return READ_TIMEOUT;
    }

    public final long getConnectTimeout() {
        return CONNECT_TIMEOUT;
    }

    public final int getMsgError() {
        return MSG_ERROR;
    }


    public final long getCallTimeout() {
        return CALL_TIMEOUT;
    }

    public final long getWriteTimeout() {
        return WRITE_TIMEOUT;
    }

    public final int getMsgStop() {
        return MSG_STOP;
    }

    public final int getMsgLoad() {

        return MSG_LOAD;
    }

    public final int getMsgUpdate() {
        return MSG_UPDATE;
    }

    public final int getMsgPlay() {
        return MSG_PLAY;
    }


    public static final MusicService INSTANCE = new MusicService();

    /**
     * A single shared instance lives in MusicService.worker, and each start overwrites its fields,
     * so only one request is current at a time.
     */
    public static final class PlaybackWorker
            implements Runnable {


        /**
         * Volatile so that start and stop on one thread and run on another see the same value;
         * only the thread stored here counts as the active run.
         */
        public volatile Thread thread;
        public BaseSearchProvider provider;
        public int messageWhat;

        /**
         * Ignored entirely when no handler is set. Otherwise it posts a PLAY status under the given
         * request code and then starts a new thread.
         */
        public final void start(BaseSearchProvider musicServer, int messageWhat) {
            if (musicServer == null) {
                Intrinsics.checkNotNullParameter(musicServer, "musicServer");
                throw null;
            }

            if (MusicService.INSTANCE.getHandler() != null) {
                this.provider = musicServer;
                this.messageWhat = messageWhat;
                // A run still in progress from an earlier start now fails its identity checks and
                // posts no result.
                this.thread = new Thread(this);
                Thread thread = this.thread;
                if (thread == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                MusicService musicService = MusicService.INSTANCE;
                Message msg = Message.obtain();
                msg.what = messageWhat;
                msg.arg1 = MusicService.MSG_PLAY;
                Intrinsics.checkNotNullExpressionValue(msg, "msg");
                musicService.dispatch(msg);
                // The PLAY message is queued before the thread starts, so it reaches the handler
                // ahead of any result from this run.
                thread.start();
            }
        }

        @Override
        public void run() {
            try {
                Thread currentThread = Thread.currentThread();
                Intrinsics.checkNotNullExpressionValue(currentThread, "Thread.currentThread()");

                // Only the most recently started worker does any work
                if (Intrinsics.areEqual(this.thread, currentThread)) {
                    File externalFilesDir = MyApp.Companion.getInstance().getExternalFilesDir(null);
                    File file = new File(Intrinsics.stringPlus(externalFilesDir != null
                            ? externalFilesDir.getAbsolutePath() : null, "/cachedmedia/"));
                    if (file.exists() && file.isDirectory()) {
                        File[] files = file.listFiles();
                        if (files == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }

                        // Deletes only the folder's direct entries and ignores each result, so a
                        // non-empty subfolder remains.
                        for (File f : files) {

                            f.delete();
                        }
                    }

                    // Starts as ERROR with a count of 0; only a successful load overwrites these
                    // values.
                    Message msg = Message.obtain();
                    msg.what = this.messageWhat;
                    msg.arg1 = MusicService.MSG_ERROR;
                    msg.arg2 = 0;
                    String str = null;
                    try {
                        try {
                            BaseSearchProvider searchProvider = this.provider;
                            if (searchProvider == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("provider");
                                throw null;
                            } else {
                                ArrayList<Track> tracks = searchProvider.loadTracks();
                                searchProvider = this.provider;
                                if (searchProvider == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("provider");
                                    throw null;
                                } else {

                                    str = searchProvider.getError();
                                    // An empty list with error text is reported as ERROR. An empty
                                    // list with no error text still goes to CacheWriter and is
                                    // reported as STOP with a count of 0.
                                    if (0 == tracks.size() && str != null) {
                                        msg.obj = str;
                                    } else {
                                        // The flag is true only for MSG_UPDATE requests. Example:
                                        // 5 tracks under request code 10 give write(tracks,
                                        // false), then arg1 2 and arg2 5.
                                        CacheWriter.INSTANCE.write(tracks,
                                                this.messageWhat == MusicService.INSTANCE.getMsgUpdate());
                                        msg.arg1 = MusicService.MSG_STOP;
                                        msg.arg2 = tracks.size();
                                        msg.obj = null;
                                    }
                                }
                            }
                        } catch (Exception e2) {
                            // If CacheWriter.write threw, arg2 still holds 0, because the count is
                            // set only after the write.
                            e2.printStackTrace();
                            msg.arg1 = MusicService.MSG_ERROR;
                            // str is already set only when loadTracks returned and getError ran;
                            // otherwise the provider's error text is fetched here.
                            if (str == null) {
                                BaseSearchProvider searchProvider = this.provider;
                                if (searchProvider == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("provider");
                                    throw null;
                                }
                                str = searchProvider.getError();
                            }
                            msg.obj = str;
                        }
                    } catch (Throwable th) {
                        // Catches Errors and any exception thrown from the handler above. The
                        // pending message is still posted if this run is current, and then the
                        // throwable is rethrown.
                        if (Intrinsics.areEqual(this.thread, currentThread)) {
                            MusicService musicService = MusicService.INSTANCE;
                            Intrinsics.checkNotNullExpressionValue(msg, "msg");
                            musicService.dispatch(msg);
                        }
                        throw th;
                    }
                    MusicService musicService;
                    if (Intrinsics.areEqual(this.thread, currentThread)) {
                        musicService = MusicService.INSTANCE;
                        Intrinsics.checkNotNullExpressionValue(msg, "msg");
                        musicService.dispatch(msg);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable error) {
                // An Error ends up here: thread is cleared if this run is still current, and the
                // run ends. An Exception is instead printed by the catch above and falls through
                // to the clearing below.
                if (this.thread == Thread.currentThread()) this.thread = null;
                return;
            }

            // Clearing thread after the run makes a later stop call a no-op.
            // A newer worker's thread is left in place.
            if (this.thread == Thread.currentThread()) this.thread = null;


        }
    }

    /**
     * A no-argument function object that returns a new CookieManager on each invoke.
     */
    public static final class CookieManagerFactory extends Lambda
            implements Function0 {
        public static final CookieManagerFactory INSTANCE = new CookieManagerFactory();

        public CookieManagerFactory() {
            super(0);
        }

        @Override
        public Object invoke() {
            return new CookieManager();
        }
    }
}
