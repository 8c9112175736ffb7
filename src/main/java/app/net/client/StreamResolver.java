/*
 * Resolves a track's stream URL by loading pages in a hidden WebView on the main thread while
 * fetchStream blocks its caller on a lock condition. fetchStream resets the shared fields and
 * posts a runnable that creates or reuses a WebSession and loads the base page. PageViewClient
 * then loads the URL built from the track's url, and ConsoleChromeClient reads console messages
 * for a link or error prefix, stores the result and signals resultReady. After the wait, a posted
 * ActionRunnable stops the session if it is still loading, and fetchStream may append a record to
 * buffer. streamUrl, consoleLog and debugLog are written from both the main thread and the waiting
 * thread.
 */
package app.net.client;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.api.servers.youtu.YTS;
import com.zendarix.payalnik.util.strings.ConfigProvider;
import com.zendarix.payalnik.R;

import app.model.Track;
import app.common.util.log.LogHelper;
import app.web.BaseWebViewClient;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Loads a page in a hidden WebView on the main thread, then blocks the calling thread until the
 * page's console output reports a result or timeout passes.
 */
public final class StreamResolver extends YtHelperBase {

    public StreamResolver(YTS.ResponseCodes n) {
        // The response codes and the literal 4 go to YtHelperBase unchanged.
        super(n, 4);
    }

    /**
     * Value returned by fetchStream. It becomes the blocked code on cancel or interrupt, the
     * localized error string on an error message, or the pending code on timeout. A link message
     * writes track.streamUrl through finish, not this field.
     */
    public String streamUrl;
    /**
     * Each console message is appended here, followed by a decoded suffix. fetchStream and stop
     * reset it to null.
     */
    public String consoleLog;
    /**
     * Step trail built with LogHelper.addToSb and written as the third field of the log record.
     */
    public String debugLog;
    /**
     * Created lazily inside the load runnable on the main thread, then reused by every later call.
     */
    public WebSession webSession;
    /**
     * In milliseconds (40 seconds), used both as the await limit and as the threshold for the
     * pending code.
     */
    public final int timeout = 40000;
    public final UrlBuilder urlBuilder = new UrlBuilder();
    /**
     * onConsoleMessage signals resultReady under this lock, and fetchStream awaits it.
     */
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * A Condition does not remember signals, so signal wakes the caller only if it is already
     * inside await.
     */
    public final Condition resultReady = lock.newCondition();

    /**
     * Holds one WebView that is reused across calls. loading is true from loadUrl until finish or
     * stop, and track is the track being resolved.
     */
    public final static class WebSession {
        /**
         * Back reference through which both clients reach the resolver's shared fields.
         */
        private final StreamResolver owner;
        public final ConsoleChromeClient chromeClient;
        public final PageViewClient viewClient;
        /**
         * Built once in the load runnable. Its settings and clients stay in place for later calls.
         */
        public WebView webView;
        public boolean loading;
        public Track track;

        public WebSession(StreamResolver owner) {
            this.owner = owner;
            chromeClient = new ConsoleChromeClient(this);
            viewClient = new PageViewClient(this);
        }

        /**
         * Clears consoleLog and loading first, so a second stop from cancel or ActionRunnable
         * finds loading false and does nothing.
         */
        public final void stop() {
            owner.consoleLog = null;
            loading = false;
            try {
                if (webView != null) {
                    webView.stopLoading();
                    // Replaces the current page with a decoded URL. That load ends in
                    // onPageFinished too, which then sees whatever cancelled holds.
                    webView.loadUrl(ConfigProvider.getInstance().decode("S0REcNWVOJ0Zyp0YVZwGboARf9wVKxEQK1QCLxlWZt1SPoVB"));
                }
            } catch (Exception ex) {
                // Failures while tearing the page down are ignored.
            }
            // Only a request to the runtime; collection is not guaranteed.
            System.gc();
        }

        /**
         * A null URL ends in a NullPointerException via throw null. Otherwise the result is stored
         * on the current track, and loading is cleared so a later stop call leaves the page alone.
         */
        public final void finish(String streamUrl) {
            if (streamUrl == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // track must already be set, and the load runnable sets it before loadUrl.
            track.streamUrl = streamUrl;
            loading = false;
            // Ends any loads still running for the built page once its result has arrived.
            webView.stopLoading();
        }
    }

    /**
     * Drives the two-step navigation and refuses every navigation the page starts on its own.
     */
    private final static class PageViewClient extends BaseWebViewClient {
        private final WebSession session;

        public PageViewClient(WebSession session) {
            super();
            this.session = session;
        }

        @Override
        public void onPageFinished(WebView webview, String url) {

            // This runs for every finished page, including pages it loads itself. Each one either
            // records cancellation or, for the base page alone, loads the built URL for track.
            StreamResolver owner = session.owner;
            // Each finished page adds a step to debugLog, whatever its URL.
            owner.debugLog = LogHelper.addToSb("P9xQZt2XTARNnI0ZVRlHakARfpQWKxUQPhQXL1ADHo1HOslV", owner.debugLog);

            // When cancelled, the result becomes the blocked code but nothing signals the waiter,
            // so fetchStream waits until timeout and then skips the log record because the result
            // is the blocked code.
            if (owner.cancelled)
                owner.streamUrl = owner.sharedConfig.getBlockedCode();
            else if (owner.urlBuilder.BASE_URL.equals(url)) {
                owner.debugLog = LogHelper.addToSb("Us0RLsGBTY0axRkMVBFGIpARI0wBKxESW0gWLpwXYt1FallU", owner.debugLog);
                WebView webView = session.webView;
                if (webView == null) Intrinsics.throwNpe();
                Track track = session.track;
                if (track == null) Intrinsics.throwNpe();
                String trackUrl = track.url;
                if (trackUrl == null) Intrinsics.throwNpe();
                // The built page is loaded only after the base page finishes, so it runs with that
                // page's state already in the WebView.
                webView.loadUrl(owner.urlBuilder.buildUrl(trackUrl));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview,
                                                WebResourceRequest request) {
            if (webview == null) {
                Intrinsics.checkNotNullParameter(webview, "view");
                throw null;
            }
            if (request == null) {
                Intrinsics.checkNotNullParameter(request, "request");
                throw null;
            }
            // Returning true cancels navigations started by the page itself. loadUrl calls made in
            // this class do not pass through this method.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview,
                                                String url) {

            // Same rule for the older String overload, which older platform versions call.
            return true;
        }
    }

    /**
     * The page script reports its outcome through console output, and this client turns that
     * output into a result and a wakeup.
     */
    private final static class ConsoleChromeClient extends WebChromeClient {

        private final WebSession session;

        public ConsoleChromeClient(WebSession session) {
            super();
            this.session = session;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage == null) {
                Intrinsics.checkNotNullParameter(consoleMessage, "consoleMessage");
                throw null;
            }

            StreamResolver resolver = session.owner;
            // Every console message is appended to consoleLog, so it grows until stop or the next
            // fetchStream resets it.
            if (resolver.consoleLog == null) resolver.consoleLog = "";

            // The message text goes in first, so consoleLog keeps the messages in arrival order.
            resolver.consoleLog = Intrinsics.stringPlus(resolver.consoleLog,
                    consoleMessage.message() + ConfigProvider.getInstance().decode("Ct0FRxDUSMhYyp0YVZVSYoARYlQBKxkQLpVWLplVV5wFZ5FU"));

            String linkPrefix = ConfigProvider.getInstance().decode("O50QKkzAFNkMwV0YVZVTYMFRZxlVKxkEX4QCLhAWR1wHcxQA");
            String errorPrefix = ConfigProvider.getInstance().decode("VwhFKwzUFNEZyV0MVBASfMFRKkgVKxUQe8AXLxwVVlwHI0gB");
            String msg = consoleMessage.message();
            Intrinsics.checkNotNullExpressionValue(msg, "message");
            Intrinsics.checkNotNullExpressionValue(linkPrefix, "linkPrefix");
            // A message starting with linkPrefix carries the stream URL. The text after the prefix
            // goes to finish, and then the waiter is woken.
            if (StringsKt.startsWith(msg, linkPrefix, false)) {
                resolver.debugLog = LogHelper.addToSb("EtBQbtzAUU0NlcxMVNVSPJFRPs1VKxUELlADL9wWV5gGclwW", resolver.debugLog);

                // For a prefix of 6 characters and a message of 30, the last 24 become the URL. A
                // message equal to the prefix gives an empty string, which finish accepts.
                String streamUrl = msg.substring(linkPrefix.length());
                session.finish(streamUrl);

                // Condition.signal needs the lock to be held, so it is taken here and released in
                // finally.
                resolver.lock.lock();
                try {
                    resolver.resultReady.signal();
                } finally {
                    resolver.lock.unlock();
                }
                return true;
            }
            Intrinsics.checkNotNullExpressionValue(errorPrefix, "errorPrefix");
            // A message starting with errorPrefix is an error. Its remainder is appended to
            // debugLog, and the result becomes the localized error string.
            if (StringsKt.startsWith(msg, errorPrefix, false)) {
                String details = msg.substring(errorPrefix.length());
                resolver.debugLog = Intrinsics.stringPlus(resolver.debugLog,
                        ConfigProvider.getInstance().decode("HdBEdh2ADNRM2R0MVRVGaMFRXp1UKxURd81VLlFWV9AGe5gW") + details);

                // Only the resolver's field changes, so the track keeps no URL, and fetchStream
                // writes a log record with this string as the result.
                resolver.streamUrl = MyApp.Companion.getInstance().getString(R.string.error);
                resolver.lock.lock();
                try {
                    resolver.resultReady.signal();
                } finally {
                    resolver.lock.unlock();
                }
                return true;
            }
            // Any other message is also reported as handled, and it has already been appended to
            // consoleLog.
            return true;
        }
    }

    // Stops a still loading web session; posted to the main thread.
    private final static class ActionRunnable implements Runnable {
        /**
         * Only 0, 1 and 2 are accepted; any other value makes run throw a NullPointerException via
         * throw null. fetchStream posts action 2.
         */
        private final int action;
        private final Object target;

        ActionRunnable(int action, Object target) {
            this.action = action;
            this.target = target;
        }

        @Override
        public final void run() {
            // All three cases stop the session only while loading is true, so a session already
            // finished or stopped is left as it is.
            switch (this.action) {
                case 0:
                    WebSession session = ((StreamResolver) this.target).webSession;
                    if (session != null && session.loading) session.stop();
                    return;
                case 1:
                    WebSession session1 = ((StreamResolver) this.target).webSession;
                    if (session1 != null && session1.loading) session1.stop();
                    return;
                case 2:
                    WebSession session2 = ((StreamResolver) this.target).webSession;
                    if (session2 != null && session2.loading) session2.stop();
                    return;
                default:
                    throw null;
            }
        }
    }

    @Override
    public void cancel() {
        // The base class records the cancellation. onPageFinished reads it as cancelled when the
        // next page finishes.
        super.cancel();
        WebSession session = webSession;
        // The session is stopped only while it is still loading.
        if (session != null && session.loading) session.stop();
    }

    public final static class UrlBuilder {
        /**
         * Decoded once per UrlBuilder instance. onPageFinished compares finished URLs against it
         * with equals.
         */
        public final String BASE_URL = ConfigProvider.getInstance().decode("F1kFdhGBDNUZnMxZVJlTINFRXVlUKxkRPlVCLpAWVplGOolV");

        /**
         * Joins five decoded pieces, the path and sixteen more decoded pieces, in that order. The
         * path goes in as given, without escaping. A null path throws before any decoding.
         */
        public final String buildUrl(String path) {
            if (path == null) {
                Intrinsics.checkNotNullParameter(path, "path");
                throw null;
            }
            return ConfigProvider.getInstance().decode("EtkFNIWVQMBZ3FhNVJ1GYIFRb11BKxkRIhlVLtVXU9wFUZVV") +
                    ConfigProvider.getInstance().decode("F5ETepWBCFkMzBBYVRFTIJFRIoQVKxkRKlgVLplXZlAHVdlB") +
                    ConfigProvider.getInstance().decode("TsxFMgTVHBhN2d0MVVVTMlARP0QVKxUSZQFXL1wVHkFHYpQV") +
                    ConfigProvider.getInstance().decode("FhREL8WVAdkYyNRNV1VGaMFRNoAUKxURegQXLtAXXJ1GM4wB") +
                    ConfigProvider.getInstance().decode("HphRIgTBUE0alE0ZVZVSWkARNgwAKxUQegVDLBFXYlwSaxgU") + path +
                    ConfigProvider.getInstance().decode("HZxEZ5GBSAEY4FkNVFASPJFRaRFBKxkFZglCL91CW1gFVhVB") +
                    ConfigProvider.getInstance().decode("W0xRY92APNRMwt0MVxVSWoARK4AUKxURX4lDLBlWXl1Tf1AA") +
                    ConfigProvider.getInstance().decode("E10QYtDUVAka5Z0MVxlQKJFRc1wAKxERY8gXL9wCUhFHapwB") +
                    ConfigProvider.getInstance().decode("WcBRMsjVANRZkMUYVx1SXIFRI0FUKxkEPl1VLxgXYllSMYVA") +
                    ConfigProvider.getInstance().decode("TsBQepWUTQRY4NhZVZ1SMNFRI8FVKxkEM5gDL9VWC8VGblVA") +
                    ConfigProvider.getInstance().decode("VcxQcl2VQMBYnQkYVxlTMJFRa5QVKx0QL9wXLBlWD81HP41U") +
                    ConfigProvider.getInstance().decode("EhhRKsmAOdkM4BkMVd1HMNFRblAWKxkRds1VL51CHkgSIkFA") +
                    ConfigProvider.getInstance().decode("TsUQY5DBGVhYnYhNVF1GLNFRYl1VKxUFcw1WLtVXQJVTYtlB") +
                    ConfigProvider.getInstance().decode("DtBTNsDUSIkNydUZVFAHIpARI8VWKxUQbUFXLB1CFsVHd5AU") +
                    ConfigProvider.getInstance().decode("UwRQa5jUDNBMypkMVZlTPpARZ9gUKxUSdUlVLhFXV51SIoFA") +
                    ConfigProvider.getInstance().decode("OpUEIsTUONkY1VkMVBFHNNFRepwAKxkEPlAWLtwDHkFHY5QV") +
                    ConfigProvider.getInstance().decode("BpxRchGVAVRY4FkYVdVGIpARclgVKxkEfgVDLxwVUNlHdl1W") +
                    ConfigProvider.getInstance().decode("G1kFP0mXVIBM5JUZVBlHdoARM0wAKxkEYwVDLtgXRt1FeZVU") +
                    ConfigProvider.getInstance().decode("DxUQIk2AOZkZ1pkYVNFTYoARb1lUKxUQIRlCLp1VE0gFUZ1U") +
                    ConfigProvider.getInstance().decode("RwEQQ5mVXAxNkMBNVFwTLJFRetFWKxURekwVL1gCVN1HP0AA") +
                    ConfigProvider.getInstance().decode("UYBEQtWBOd0Y0ZhZVJ1SPJFRcpAWKxERMlwWLB1DCIFSftQU");
        }
    }

    /**
     * Blocks the calling thread for up to timeout milliseconds. It must not run on the main
     * thread, because the load runnable it waits for is posted there.
     */
    @Override
    public String fetchStream(final Track track) {
        // A null track throws here through checkNotNullParameter.
        if (track == null) Intrinsics.checkNotNullParameter(track, "track");

        // The fields are shared across calls, so they are reset first. Otherwise a result or log
        // left from an earlier call would be reported again.
        cancelled = false;
        this.streamUrl = null;
        this.consoleLog = null;
        this.debugLog = ConfigProvider.getInstance().decode("EpUTNkWBVchM0R0MVFQTfkARb9AUKxUQeUVXLtAXDM1GOgVA");
        // The extension is set before any result, whatever the outcome.
        track.extension = ".webm";
        // May be null. In that case the load runs through a main-looper Handler after 100 ms
        // instead of runOnUiThread.
        final Activity activity = MyApp.Companion.getInstance().getCurrentActivity();
        this.debugLog = LogHelper.addToSb("VYRQR9WUQckM4JkYVZQGKNFRcRlUKxUSMxlDLFVXT91TOsFA", this.debugLog);

        Runnable load = new Runnable() {
            @Override
            public final void run() {
                // Created here and not in fetchStream, so the session, and later the WebView, are
                // built on the main thread.
                if (webSession == null) {
                    webSession = new WebSession(StreamResolver.this);
                }

                WebSession session = webSession;
                if (session == null) {
                    Intrinsics.throwNpe();
                }
                String baseUrl = urlBuilder.BASE_URL;
                Intrinsics.checkNotNullExpressionValue(baseUrl, "urlBuilder.BASE_URL");
                if (track == null) {
                    Intrinsics.checkNotNullParameter(track, "track");
                    throw null;
                }
                debugLog = LogHelper.addToSb("ElEFL02BEdhalQxbVVVSWoARLowUKx0Eb4wWLxQWZhATOwgB", debugLog);
                // Set before loadUrl, so onPageFinished and finish read this call's track.
                session.track = track;
                try {
                    // Settings and clients are applied only when the WebView is first built; later
                    // calls reuse them.
                    if (session.webView == null) {
                        // Built with the application instance as context, so it does not depend on
                        // which activity is current.
                        session.webView = new WebView(MyApp.Companion.getInstance());
                        WebSettings webSettings = session.webView.getSettings();
                        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setAllowFileAccess(true);
                        webSettings.setBlockNetworkImage(true);
                        webSettings.setGeolocationEnabled(false);
                        webSettings.setUserAgentString(ConfigProvider.getInstance().decode("PlkRNg2AElEZ5RRMVxVSKlARM8ABKxERXw1WL9wXRplHf9VU"));
                        session.webView.setWebChromeClient(session.chromeClient);
                        session.webView.setWebViewClient(session.viewClient);
                    }
                    WebView webView = session.webView;
                    if (webView != null) {
                        webView.loadUrl(baseUrl);
                        // loading is set only after loadUrl is issued; stop and cancel act only
                        // while it is true.
                        session.loading = true;

                        debugLog = Intrinsics.stringPlus(debugLog, ConfigProvider.getInstance().decode("U0xRYhmUDZUM2RkNVRlQfIFRK0lVKx0QI5lDLBVWX1ASadlA"));
                        return;
                    }
                    Intrinsics.throwNpe();
                } catch (Exception e) {
                    // A failure is only printed. No signal follows, so the caller waits the full
                    // timeout.
                    e.printStackTrace();
                }
            }
        };

        if (activity != null) {
            activity.runOnUiThread(load);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(load, 100L);
        }

        this.debugLog = LogHelper.addToSb("U0xQR52VVIha5RBYVNlSIpARdp1BKx0EaggVL1gVTx1ScdFA", this.debugLog);

        long now = System.currentTimeMillis();
        lock.lock();
        try {
            // Wait until the page script reports a result or the timeout passes.
            try {
                // The boolean result is ignored, so a timeout and a signal take the same path.
                // Elapsed time later tells them apart.
                resultReady.await(timeout, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                // On an exception such as InterruptedException, the result is the blocked code and
                // no log record is written.
                if (streamUrl == null) streamUrl = "";
                streamUrl = sharedConfig.getBlockedCode();
                return streamUrl;
            } finally {
                // Runs after a signal, a timeout or an interrupt alike. The session is stopped
                // only if loading is still true, and finish clears loading after a result.
                new Handler(Looper.getMainLooper()).post(new ActionRunnable(2, this));
            }
        } finally {
            lock.unlock();
        }

        // For example, a signal after 12000 ms gives dif 12000, which is below timeout, so the
        // result is kept.
        long dif = System.currentTimeMillis() - now;
        if (track.getStreamUrl() == null && streamUrl != sharedConfig.getBlockedCode()) {
            // An elapsed time at or above timeout is reported as pending. For example, a wait
            // from t to t+40003 ms gives dif 40003, so streamUrl becomes pendingCode.
            if (dif >= timeout) streamUrl = sharedConfig.getPendingCode();

            // Fields are separated by logSeparator in this order: track url, result, step log,
            // collected console text. A null consoleLog is written as empty.
            buffer.append(track.url)
                    .append(sharedConfig.getLogSeparator())
                    .append(streamUrl)
                    .append(sharedConfig.getLogSeparator())
                    .append(debugLog)
                    .append(sharedConfig.getLogSeparator())
                    .append(consoleLog == null ? "" : consoleLog);
        }

        // After a link message this is still the value reset at the start (null unless
        // cancellation changed it), because finish stores the URL on the track.
        return streamUrl;
    }
}
