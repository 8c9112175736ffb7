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
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Loads a page in a hidden WebView on the main thread, then blocks the calling thread until the
 * page's console output reports a result or ___timeout passes.
 */
public final class StreamResolver extends YtHelperBase {

    public StreamResolver(YTS.ResponseCodes n) {
        super(n, 4);
    }

    public String streamUrl;
    public String ___js;
    public String ___logs;
    public WebSession ___wcsi;
    /**
     * The timeout is in milliseconds; 40000 is 40 seconds. The same value marks a wait as timed
     * out after it returns.
     */
    public final int ___timeout = 40000;
    public final UrlBuilder ___urlb = new UrlBuilder();
    /**
     * onConsoleMessage signals resultReady under this lock, and fetchStream awaits it.
     */
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition resultReady = lock.newCondition();

    /**
     * Holds one WebView that is reused across calls. __ld is true from loadUrl until finish or
     * stop, and ___t is the track being resolved.
     */
    public final static class WebSession {
        private final StreamResolver owner;
        public final ConsoleChromeClient chromeClient;
        public final PageViewClient viewClient;
        public WebView ___wv;
        public boolean __ld;
        public Track ___t;

        public WebSession(StreamResolver owner) {
            this.owner = owner;
            chromeClient = new ConsoleChromeClient(this);
            viewClient = new PageViewClient(this);
        }

        /**
         * Clears the collected console text and the loading flag before touching the WebView.
         * Exceptions from the WebView are swallowed, so stop never throws.
         */
        public final void stop() {
            StreamResolver __xs = owner;
            __xs.___js = null;
            __ld = false;
            try {
                if (___wv != null) {
                    ___wv.stopLoading();
                    ___wv.loadUrl(ConfigProvider.getInstance().decode("S0REcNWVOJ0Zyp0YVZwGboARf9wVKxEQK1QCLxlWZt1SPoVB"));
                }
            } catch (Exception ex) {
                // Failures while tearing the page down are ignored.
            }
            System.gc();
        }

        /**
         * A null URL ends in a NullPointerException via throw null. Otherwise the result is stored
         * on the current track, and __ld is cleared so a later stop call leaves the page alone.
         */
        public final void finish(String streamUrl) {
            if (streamUrl == null) {
                new StringBuilder().append(ConfigProvider.getInstance().decode("BtxFe52AQAkZxBRNVxlHdMFRf5FBKxUEY8VDL11DYhlGVpgU"));
                Intrinsics.throwNpe();
                throw null;
            }
            ___t.streamUrl = streamUrl;
            __ld = false;
            ___wv.stopLoading();
        }
    }

    private final static class PageViewClient extends BaseWebViewClient {
        private final WebSession session;

        public PageViewClient(WebSession session) {
            super();
            this.session = session;
        }

        @Override
        public void onPageFinished(WebView webview, String url) {

            // This runs for every finished page, including pages it loads itself. Each one either
            // records cancellation or, for the base page alone, loads the built URL for ___t.
            StreamResolver controller = session.owner;
            controller.___logs = LogHelper.addToSb("P9xQZt2XTARNnI0ZVRlHakARfpQWKxUQPhQXL1ADHo1HOslV", controller.___logs);

            StreamResolver owner1 = session.owner;
            if (owner1.cancelled)
                owner1.streamUrl = owner1.sharedConfig.getBlockedCode();
            else if (owner1.___urlb.BASE_URL.equals(url)) {
                owner1.___logs = LogHelper.addToSb("Us0RLsGBTY0axRkMVBFGIpARI0wBKxESW0gWLpwXYt1FallU", owner1.___logs);
                WebSession this_ = session;
                WebView webView = this_.___wv;
                if (webView == null) Intrinsics.throwNpe();
                WebSession webSession1 = this_;
                UrlBuilder urlBuilder = webSession1.owner.___urlb;
                Track track = webSession1.___t;
                if (track == null) Intrinsics.throwNpe();
                String url1 = track.url;
                if (url1 == null) Intrinsics.throwNpe();
                webView.loadUrl(urlBuilder.buildUrl(url1));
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
            // Returning true tells the WebView the host handled the request, so page-initiated
            // navigation never happens; only loadUrl calls navigate.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview,
                                                String url) {

            return true;
        }
    }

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
            // Every console message is appended to ___js, so it grows until stop or the next
            // fetchStream resets it.
            if (resolver.___js == null) resolver.___js = "";

            resolver.___js = Intrinsics.stringPlus(resolver.___js, (Object) (
                    consoleMessage.message() + ConfigProvider.getInstance().decode("Ct0FRxDUSMhYyp0YVZVSYoARYlQBKxkQLpVWLplVV5wFZ5FU")));

            String str = ConfigProvider.getInstance().decode("O50QKkzAFNkMwV0YVZVTYMFRZxlVKxkEX4QCLhAWR1wHcxQA");
            String str2 = ConfigProvider.getInstance().decode("VwhFKwzUFNEZyV0MVBASfMFRKkgVKxUQe8AXLxwVVlwHI0gB");
            String msg = consoleMessage.message();
            Intrinsics.checkNotNullExpressionValue((Object) msg, "message");
            Intrinsics.checkNotNullExpressionValue((Object) str, "preffix");
            // A message matching str carries the stream URL. The text after str's length goes to
            // finish, and then the waiter is woken.
            if (StringsKt.startsWith(msg, str, false)) {
                StreamResolver owner2 = session.owner;
                owner2.___logs = LogHelper.addToSb("EtBQbtzAUU0NlcxMVNVSPJFRPs1VKxUELlADL9wWV5gGclwW", owner2.___logs);

                String msg1 = consoleMessage.message();
                Intrinsics.checkNotNullExpressionValue((Object) msg1, "consoleMessage.message()");
                String substring = msg1.substring(str.length());
                Intrinsics.checkNotNullExpressionValue((Object) substring, "(this as java.lang.String).substring(startIndex)");
                // finish runs before the signal, so the track already holds the result when the
                // waiting thread wakes.
                session.finish(substring);

                // Condition.signal must be called while holding the lock that created the
                // condition, or it throws IllegalMonitorStateException.
                Lock lock = resolver.lock;
                lock.lock();
                try {
                    Condition condition = resolver.resultReady;
                    condition.signal();
                } finally {
                    lock.unlock();
                }
                return true;
            }
            Intrinsics.checkNotNullExpressionValue((Object) str2, "errorPrefix");
            // A message matching str2 is an error. Its remainder is appended to ___logs, and the
            // result becomes the localized error string.
            if (StringsKt.startsWith(msg, str2, false)) {
                StreamResolver resovler2 = session.owner;
                String logs = resovler2.___logs;
                String substring2 = ConfigProvider.getInstance().decode("HdBEdh2ADNRM2R0MVRVGaMFRXp1UKxURd81VLlFWV9AGe5gW");
                String msg2 = consoleMessage.message();
                Intrinsics.checkNotNullExpressionValue((Object) msg2, "consoleMessage.message()");
                String substring1 = msg2.substring(str2.length());
                Intrinsics.checkNotNullExpressionValue((Object) substring1, "(this as java.lang.String).substring(startIndex)");
                resovler2.___logs = Intrinsics.stringPlus(logs, (Object) (substring2 + substring1));

                resolver.streamUrl = MyApp.Companion.getInstance().getString(R.string.error);
                Lock lock = resolver.lock;
                lock.lock();
                try {
                    Condition condition = resolver.resultReady;
                    condition.signal();
                } finally {
                    lock.unlock();
                }
                return true;
            }
            // Every console message is reported as handled, including ones matching neither
            // prefix.
            return true;
        }
    }

    // Stops a still loading web session; posted to the main thread.
    private final static class ActionRunnable implements Runnable {
        private final int action;
        private final Object target;

        ActionRunnable(int action, Object target) {
            this.action = action;
            this.target = target;
        }

        @Override
        public final void run() {
            // All three action values do the same thing, and any other value throws a
            // NullPointerException.
            switch (this.action) {
                case 0:
                    WebSession session = ((StreamResolver) this.target).___wcsi;
                    if (session != null && session.__ld) session.stop();
                    return;
                case 1:
                    WebSession session1 = ((StreamResolver) this.target).___wcsi;
                    if (session1 != null && session1.__ld) session1.stop();
                    return;
                case 2:
                    WebSession session2 = ((StreamResolver) this.target).___wcsi;
                    if (session2 != null && session2.__ld) session2.stop();
                    return;
                default:
                    throw null;
            }
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        WebSession session = ___wcsi;
        // Stops the page only while a load is still in progress.
        if (session != null && session.__ld) session.stop();
    }

    public final static class UrlBuilder {
        public final String BASE_URL = ConfigProvider.getInstance().decode("F1kFdhGBDNUZnMxZVJlTINFRXVlUKxkRPlVCLpAWVplGOolV");

        /**
         * A null path throws a NullPointerException; otherwise the path is placed between fixed
         * configured segments.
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

    @Override
    public String fetchStream(final Track track) {
        if (track == null) Intrinsics.checkNotNullParameter(track, "track");

        // Per-call state is reset so that results, console text and logs from an earlier track do
        // not carry over.
        cancelled = false;
        this.streamUrl = null;
        this.___js = null;
        this.___logs = ConfigProvider.getInstance().decode("EpUTNkWBVchM0R0MVFQTfkARb9AUKxUQeUVXLtAXDM1GOgVA");
        // Every track resolved here gets the ".webm" extension.
        track.extension = ".webm";
        final Activity activity = MyApp.Companion.getInstance().getCurrentActivity();
        this.___logs = LogHelper.addToSb("VYRQR9WUQckM4JkYVZQGKNFRcRlUKxUSMxlDLFVXT91TOsFA", this.___logs);

        Runnable __run = new Runnable() {
            @Override
            public final void run() {
                // The session and its WebView are created once. The settings below are applied
                // only when the WebView is first built.
                if (___wcsi == null) {
                    ___wcsi = new WebSession(StreamResolver.this);
                }

                WebSession session = ___wcsi;
                if (session == null) {
                    Intrinsics.throwNpe();
                }
                Track track1 = track;
                String baseUrl = StreamResolver.this.___urlb.BASE_URL;
                Intrinsics.checkNotNullExpressionValue((Object) baseUrl, "codes.BASE_URL");
                if (track1 == null) {
                    Intrinsics.checkNotNullParameter(track1, "t");
                    throw null;
                }
                StreamResolver streamResolver = session.owner;
                streamResolver.___logs = LogHelper.addToSb("ElEFL02BEdhalQxbVVVSWoARLowUKx0Eb4wWLxQWZhATOwgB", streamResolver.___logs);
                session.___t = track1;
                try {
                    if (session.___wv == null) {
                        session.___wv = new WebView(MyApp.Companion.getInstance());
                        WebView webView1 = session.___wv;
                        if (webView1 == null) {
                            Intrinsics.throwNpe();
                        }
                        WebSettings webSettings = webView1.getSettings();
                        Intrinsics.checkNotNullExpressionValue(webSettings, "___wv!!.settings");
                        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                        WebView webView2 = session.___wv;
                        if (webView2 == null) {
                            Intrinsics.throwNpe();
                        }
                        WebSettings webSettings1 = webView2.getSettings();
                        Intrinsics.checkNotNullExpressionValue(webSettings1, "___wv!!.settings");
                        // JavaScript must be on, since results arrive only as console output from
                        // page script.
                        webSettings1.setJavaScriptEnabled(true);
                        WebView webView3 = session.___wv;
                        if (webView3 == null) {
                            Intrinsics.throwNpe();
                        }
                        WebSettings webSettings2 = webView3.getSettings();
                        Intrinsics.checkNotNullExpressionValue(webSettings2, "___wv!!.settings");
                        webSettings2.setAllowFileAccess(true);
                        WebView webView4 = session.___wv;
                        if (webView4 == null) {
                            Intrinsics.throwNpe();
                        }
                        WebSettings webSettings3 = webView4.getSettings();
                        Intrinsics.checkNotNullExpressionValue(webSettings3, "___wv!!.settings");

                        webSettings3.setBlockNetworkImage(true);
                        WebView webView5 = session.___wv;
                        if (webView5 == null) {
                            Intrinsics.throwNpe();
                        }
                        webView5.getSettings().setGeolocationEnabled(false);
                        WebView webView6 = session.___wv;
                        if (webView6 == null) {
                            Intrinsics.throwNpe();
                        }
                        WebSettings webSettings4 = webView6.getSettings();
                        Intrinsics.checkNotNullExpressionValue(webSettings4, "___wv!!.settings");
                        webSettings4.setUserAgentString(ConfigProvider.getInstance().decode("PlkRNg2AElEZ5RRMVxVSKlARM8ABKxERXw1WL9wXRplHf9VU"));
                        WebView webView7 = session.___wv;
                        if (webView7 == null) {
                            Intrinsics.throwNpe();
                        }
                        webView7.setWebChromeClient(session.chromeClient);
                        WebView webView8 = session.___wv;
                        if (webView8 == null) {
                            Intrinsics.throwNpe();
                        }
                        webView8.setWebViewClient(session.viewClient);
                    }
                    WebView webView = session.___wv;
                    if (webView != null) {
                        webView.loadUrl(baseUrl);
                        // __ld is set only after loadUrl is issued; stop and cancel act only while
                        // it is true.
                        session.__ld = true;

                        StreamResolver owner1 = session.owner;
                        owner1.___logs = Intrinsics.stringPlus(owner1.___logs, (Object) ConfigProvider.getInstance().decode("U0xRYhmUDZUM2RkNVRlQfIFRK0lVKx0QI5lDLBVWX1ASadlA"));
                        return;
                    }
                    Intrinsics.throwNpe();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // WebView work has to run on the main thread. Without an activity, it is posted to the
        // main looper after 100 ms.
        if (activity != null) {
            activity.runOnUiThread(__run);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(__run, 100L);
        }

        this.___logs = LogHelper.addToSb("U0xQR52VVIha5RBYVNlSIpARdp1BKx0EaggVL1gVTx1ScdFA", this.___logs);

        // The start time is taken before locking, so dif includes time spent waiting for the lock.
        long now = System.currentTimeMillis();
        final Lock lock = this.lock;
        lock.lock();
        try {
            // Wait until the page script reports a result or the timeout passes.
            try {
                Condition condition = this.resultReady;
                // The boolean from await is not used; the elapsed time checked below decides
                // whether this counts as a timeout. A signal sent before this wait begins does not
                // wake it.
                condition.await(___timeout, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                // On an interrupt or other failure while waiting, the call returns blockedCode at
                // once; the finally block still posts the stop.
                if (streamUrl == null) streamUrl = "";
                streamUrl = sharedConfig.getBlockedCode();
                return streamUrl;
            } finally {
                // Runs after a signal, a timeout or an interrupt alike. The session is stopped
                // only if __ld is still true, and finish clears __ld after a result.
                new Handler(Looper.getMainLooper()).post(new ActionRunnable(2, this));
            }
        } finally {
            lock.unlock();
        }

        long dif = System.currentTimeMillis() - now;
        // The != test compares references, so it is true unless streamUrl holds the same object as
        // blockedCode.
        if (track.getStreamUrl() == null && streamUrl != sharedConfig.getBlockedCode()) {
            // An elapsed time at or above ___timeout is reported as pending. For example, a wait
            // from t to t+40003 ms gives dif 40003, so streamUrl becomes pendingCode.
            if (dif >= ___timeout) streamUrl = sharedConfig.getPendingCode();

            // Fields are separated by unsupportedCode in this order: track url, result, step log,
            // collected console text. A null ___js is written as empty.
            buffer.append(track.url)
                    .append(sharedConfig.getUnsupportedCode())
                    .append(streamUrl)
                    .append(sharedConfig.getUnsupportedCode())
                    .append(___logs)
                    .append(sharedConfig.getUnsupportedCode())
                    .append(___js == null ? "" : ___js);
        }

        return streamUrl;
    }
}
