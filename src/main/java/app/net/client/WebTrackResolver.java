/*
 * Gets a track's stream URL by loading a page in a reused WebView on the main thread and reading
 * that page's console output, while fetchStream blocks on a lock condition. initializeWv loads the
 * base page. When it finishes, PageViewClient loads the URL that UrlBuilder builds for the track.
 * ConsoleChromeClient then either stores the stream URL on the track or sets a success code, and
 * signals the waiting thread. Afterwards fetchStream posts a reset, writes a log record to the
 * shared buffer when no stream URL was found, and returns a status. isValidTrack checks a stream
 * URL over HTTP by response code and size.
 */
package app.net.client;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.api.servers.youtu.YTS;
import com.zendarix.payalnik.util.strings.ConfigProvider;

import app.common.util.log.LogHelper;
import app.model.Track;
import app.AppConstants;
import app.web.BaseWebViewClient;

import util.http.ResponseUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import kotlin.text.StringsKt;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Resolves a track's stream URL by loading pages in a WebView on the main thread while the calling
 * thread blocks. The result arrives through console messages. WebView callbacks arrive on the main
 * thread, so calling fetchStream from it leaves the wait to run out.
 */
public final class WebTrackResolver extends YtHelperBase {

    /**
     * This bounds the wait in fetchStream. The cooldownMs set in the constructor is the time YTS
     * skips this backend after a failure, and is not read here.
     */
    public final int timeout = 30000;

    public final UrlBuilder urlBuilder = new UrlBuilder();

    /**
     * Created lazily on the main thread by the first fetchStream. It is kept, with its WebView,
     * for later calls, which only reload the base page.
     */
    public WebHolder webHolder;
    /**
     * Stays null unless a callback sets a status code. fetchStream returns this value.
     */
    public String resultUrl;

    /**
     * Holds every console message of the current page, each followed by a decoded separator. reset
     * clears it back to null.
     */
    public String consoleLog;

    /**
     * A trace that grows at each step of a call. It goes into the buffer record when no stream URL
     * is found.
     */
    public String debugLog;

    /**
     * Guards the condition that fetchStream waits on and the console client signals. Both sides
     * take this lock before awaiting or signalling.
     */
    public final ReentrantLock lock = new ReentrantLock();

    public final Condition condition = lock.newCondition();

    public WebTrackResolver(YTS.ResponseCodes config) {
        super(config, 3);
        // Set after the base constructor runs, so this value overrides whatever the base set.
        cooldownMs = 30000L;
    }

    @Override
    public void cancel() {
        super.cancel();
        // This reset runs on the caller's thread. The one posted by fetchStream goes through
        // ResolverAction on the main looper.
        if (webHolder != null) {
            if (webHolder.loaded) {
                webHolder.reset();
            }
        }
    }

    @Override
    public String fetchStream(Track track) {
        // Cleared so that a cancel from an earlier call does not make onPageFinished report the
        // blocked code for this one.
        cancelled = false;
        track.extension = ".webm";

        // Per-call state is cleared before the load is posted, so callbacks from this call start
        // from null.
        resultUrl = null;
        consoleLog = null;
        debugLog = ConfigProvider.getInstance().decode("EpUTNkWBVchM0R0MVFQTfkARb9AUKxUQeUVXLtAXDM1GOgVA");
        // May be null when no activity is current. The fallback below then uses the main looper.
        Activity activity = MyApp.Companion.getInstance().getCurrentActivity();
        debugLog = LogHelper.addToSb("VYRQR9WUQckM4JkYVZQGKNFRcRlUKxUSMxlDLFVXT91TOsFA", debugLog);
        // Runs on the main thread. The holder is created only once, and each call reloads the base
        // page.
        Runnable r = () -> {
            if (webHolder == null) webHolder = new WebHolder();
            webHolder.initializeWv(track, urlBuilder.baseUrl);
        };
        if (activity != null) activity.runOnUiThread(r); else { // failsafe
            Handler mainLooper = new Handler(Looper.getMainLooper());
            // Delayed by 100 ms. The wait below starts at once either way, so this delay counts
            // against the timeout.
            mainLooper.postDelayed(r, 100L);
        }
        debugLog = LogHelper.addToSb("U0xQR52VVIha5RBYVNlSIpARdp1BKx0EaggVL1gVTx1ScdFA", debugLog);
        long startedTime = System.currentTimeMillis();
        // wait until the page reports a result or the timeout elapses
        lock.lock();
        try {
            try {
                // Returns on a signal or once the timeout passes. Its boolean result is ignored,
                // so the elapsed time measured below is what marks a timeout.
                condition.await(timeout, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                if (resultUrl == null) resultUrl = "";
                // Any exception from the wait, such as an interrupt, ends the call with the
                // blocked code. The finally block still posts the reset.
                resultUrl = sharedConfig.getBlockedCode();
                return resultUrl;
            } finally {
                Handler handler = new Handler(Looper.getMainLooper());
                // Posted instead of run here because the WebView belongs to the main thread. Code
                // 0 only resets a holder still marked loaded.
                handler.post(new ResolverAction(0, this));
            }
        } finally {
            lock.unlock();
        }
        long finishedTime = System.currentTimeMillis();
        long resolveTime = finishedTime - startedTime;
        // reference comparison with the shared blocked code
        if (track.getStreamUrl() == null && resultUrl != sharedConfig.getBlockedCode()) {
            // For example, a signal after 12,000 ms keeps resultUrl as set. A wait lasting 30,000
            // ms or more replaces it with the pending code.
            if (resolveTime >= timeout) {
                resultUrl = sharedConfig.getPendingCode();
            }
            // Fields are separated by the log separator. The last field is the elapsed
            // milliseconds.
            buffer.append(track.url).append(sharedConfig.getLogSeparator()).append(resultUrl).append(sharedConfig.getLogSeparator()).append(debugLog).append(sharedConfig.getLogSeparator()).append(consoleLog == null ? "" : consoleLog).append(sharedConfig.getLogSeparator()).append(ConfigProvider.getInstance().decode("SsREPgDAGNhazR0bVVVSIpARPoQBKxEQXglDL5VWZ5VTU1AA")).append(resolveTime);
        }
        // Null when the stream URL was stored on the track, unless a cancelled page finish set the
        // blocked code. Otherwise it is the success, pending or blocked code.
        return resultUrl;
    }

    /**
     * Owns the WebView and its two clients. Its methods are called only from Runnables run on the
     * main thread or posted to the main looper, and from cancel.
     */
    public final class WebHolder {
        public WebView webView;

        public Track track;
        public final ConsoleChromeClient chromeClient = new ConsoleChromeClient();
        public final PageViewClient pageClient = new PageViewClient();
        /**
         * True once a load has been started without an exception. It goes false on reset or when
         * the stream URL arrives, which makes a later posted reset skip the view.
         */
        public boolean loaded = false;

        public void initializeWv(Track t, String baseUrl) {
            debugLog = LogHelper.addToSb("ElEFL02BEdhalQxbVVVSWoARLowUKx0Eb4wWLxQWZhATOwgB", debugLog);
            track = t;
            try {
                // The view is built and configured once: JavaScript is on, network images are
                // blocked, and both clients are attached.
                if (webView == null) {
                    webView = new WebView(MyApp.Companion.getInstance());
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setAllowFileAccess(true);
                    webView.getSettings().setBlockNetworkImage(true);
                    webView.getSettings().setGeolocationEnabled(false);
                    webView.setWebChromeClient(chromeClient);
                    webView.setWebViewClient(pageClient);
                }
                webView.loadUrl(baseUrl);
                // Not reached if loadUrl throws. The exception is only printed and loaded keeps
                // its earlier value.
                loaded = true;
                debugLog = debugLog + ConfigProvider.getInstance().decode("U0xRYhmUDZUM2RkNVRlQfIFRK0lVKx0QI5lDLBVWX1ASadlA");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void reset() {
            consoleLog = null;
            loaded = false;
            try {
                // If no WebView was ever built, this throws and is ignored. In that case only the
                // log and the flag are cleared.
                webView.stopLoading();
                webView.loadUrl(ConfigProvider.getInstance().decode("S0REcNWVOJ0Zyp0YVZwGboARf9wVKxEQK1QCLxlWZt1SPoVB"));
            } catch (Exception e) {
            }
            // Only a request to the garbage collector. It frees nothing by itself.
            System.gc();
        }

        public final class ConsoleChromeClient extends WebChromeClient {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Every message is logged, including ones that match neither marker below.
                if (consoleLog == null) consoleLog = "";
                consoleLog += "" + consoleMessage.message() + ConfigProvider.getInstance().decode("Ct0FRxDUSMhYyp0YVZVSYoARYlQBKxkQLpVWLplVV5wFZ5FU");
                String prefix = ConfigProvider.getInstance().decode("RoBTR5DAOBkZgsEYV1VGXoARPoFBKxEFM5wXLplWD0gFI8VB");
                String url = consoleMessage.message();
                // Matched case-sensitively at the start. The text after the prefix becomes the
                // stream URL, so a message equal to the prefix alone yields an empty string.
                if (StringsKt.startsWith(url, prefix, false)) {
                    debugLog = LogHelper.addToSb("EtBQbtzAUU0NlcxMVNVSPJFRPs1VKxUELlADL9wWV5gGclwW", debugLog);
                    track.streamUrl = url.substring(prefix.length());
                    // Cleared before signalling, so the reset posted by fetchStream skips this
                    // WebView.
                    loaded = false;
                    webView.stopLoading();

                    lock.lock();
                    try {
                        condition.signal();
                    } finally {
                        lock.unlock();
                    }
                } else if (StringsKt.contains(url, ConfigProvider.getInstance().decode("DlURN0WBOVkZkoUZVVFTekARN01VKxEQPllDLpVWTh1HMsFA"), false)) {
                    debugLog = LogHelper.addToSb("ClBRIsjXCdUYnARZVN1TboARbhgVKxESY0gVL91WQ91SfhVV", debugLog);
                    resultUrl = sharedConfig.getSuccessCode();
                    lock.lock();
                    try {
                        condition.signal();
                    } finally {
                        lock.unlock();
                    }
                }
                // Returning true marks the message as handled by this client.
                return true;
            }
        }

        public final class PageViewClient extends BaseWebViewClient {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself load every navigation, redirects
                // included.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                debugLog = LogHelper.addToSb("P9xQZt2XTARNnI0ZVRlHakARfpQWKxUQPhQXL1ADHo1HOslV", debugLog);
                if (cancelled) {
                    // This sets the status but signals nothing, so fetchStream waits until its
                    // timeout runs out or a later message signals.
                    resultUrl = sharedConfig.getBlockedCode();
                } else if (urlBuilder.baseUrl.equals(url)) {
                    debugLog = LogHelper.addToSb("Us0RLsGBTY0axRkMVBFGIpARI0wBKxESW0gWLpwXYt1FallU", debugLog);
                    // Only the base page, once finished, is followed by the page built for this
                    // track.
                    webView.loadUrl(urlBuilder.buildUrl(track.url));
                }
            }
        }
    }

    @Override
    public boolean isValidTrack(Track t) {
        boolean valid = true;
        // A new client is built for each check and follows redirects. The request method comes
        // from app config and sends no body.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.followRedirects(true);
        OkHttpClient okHttpClient = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.method(AppConstants.AppConfig.getInstance().requestMethod, null);
        requestBuilder.url(t.streamUrl);
        Call call = okHttpClient.newCall(requestBuilder.build());
        try {
            Response response = call.execute();
            // The code and size are appended after a log separator, so they extend the record that
            // fetchStream wrote last.
            buffer.append(sharedConfig.getLogSeparator()).append(ConfigProvider.getInstance().decode("D1BTaxmABBxY2tUMVZQSLlARZhlUKxkENtVWLx1VUplFalwU")).append(response.code()).append(ConfigProvider.getInstance().decode("WkhQP4zXHdxZgsEYVZwQfoARL0lAKxkQK91XLBFXX5wTO8VV")).append(ResponseUtils.getSize(response));
            // For example, a 200 response of 45,000 stays valid, but a 200 response of 12,000 or
            // any 403 is invalid. If the request throws, the result stays true.
            if (response.code() == 403 || ResponseUtils.getSize(response) < 30000) valid = false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                call.cancel();
            } catch (Exception e) {
            }
        }

        return valid;
    }

    public final class UrlBuilder {

        /**
         * Decoded once when the builder is created. onPageFinished compares finished pages against
         * this value.
         */
        public final String baseUrl = ConfigProvider.getInstance().decode("CtxFehWVHFUY0dkMVZAHeIFRc1FUKxkEIxlCL9wCWtFGLswU");

        public String buildUrl(String path) {
            String url = ConfigProvider.getInstance().decode("WoUEQt2UDdkMgIUYVdgSNpARcpQVKxUSK5VWLpQDV5QTc5lB");
            url += ConfigProvider.getInstance().decode("C5BQc5GVEBhMzFUNVZVGeIFRI4lAKxkQZ8lXLt1XRlQGUtgB");
            // The path is inserted as given, with no escaping, between the first two decoded
            // fragments and the rest. A path with reserved characters changes the URL as it
            // stands.
            url += path;
            url += ConfigProvider.getInstance().decode("VcREbl2BCdhNxVUNVZQTdIFRW9wVKx0EPh1VL9wWVplHbh1V");
            url += ConfigProvider.getInstance().decode("RgBEZhjUTQRYncENVZlSckARPgwBKxURNtlWLtwWUlFTOgVU");
            url += ConfigProvider.getInstance().decode("TsBQepWUTQRY4NhZVZ1SMNFRI8FVKxkEM5gDL9VWC8VGblVA");
            url += ConfigProvider.getInstance().decode("VcxQcl2VQMBYnQkYVxlTMJFRa5QVKx0QL9wXLBlWD81HP41U");
            url += ConfigProvider.getInstance().decode("WoETKwzABhkY4ZBNVdFHIlARehFVKxERP5gCL9VXV5QHYh1B");
            url += ConfigProvider.getInstance().decode("S4xQe5TBDhkY2FhMVRFGdIFRfhAAKxESNlADLtADCkgSL0FU");
            url += ConfigProvider.getInstance().decode("Fp0Ffx2BXkEZ5BRZVdFSLlARdtFBKxURboQXL9AXT1ASYlVB");
            url += ConfigProvider.getInstance().decode("WkBQblDBFJhagE0YVZFSeIFRflwAKx0EPV1VLhFCD4VHZdFV");
            url += ConfigProvider.getInstance().decode("WgBRP8jVVIEMlYhNVRwQfIFRch1AKxkFc4VXL1AWYN1HIkgV");
            url += ConfigProvider.getInstance().decode("GxkRL82XTE0Z0ZkMVdwGYoARe11VKxUSLhQDLxlXU5QGbhFU");
            url += ConfigProvider.getInstance().decode("RshRdhmAXQ0a3RkbVx1GLJFRbpwAKxkEX8lWLtFWSxVTMsQA");
            url += ConfigProvider.getInstance().decode("FdBQQ9WVAdxZ2VUMVBlSbIFRI4QUKxkFa8AXLllWQJlSblwW");
            url += ConfigProvider.getInstance().decode("D1hRZtTVTI0NiEhZVdVTekARNkAWKxEQakVCL1AXVhgHa5wV");
            url += ConfigProvider.getInstance().decode("AlkRIs2BDZEMzV0bVRwGKJFRYhAVKxUEa01VL9FDHgFTIoQB");
            url += ConfigProvider.getInstance().decode("OpETNg2XCBkNjA0ZVZ1HaMFRXlVVKx0RfowVL1VXAkwTft1V");
            url += ConfigProvider.getInstance().decode("RkBFfxmAFVhM0tkbVFlHNNFRZV1AKxkRM9FWLxFCUplFJ4gU");
            url += ConfigProvider.getInstance().decode("B5BFK4GBOV0ZzNxYVNASPJFRNslVKxEQZQFWLp1VUxlHP8VA");
            url += ConfigProvider.getInstance().decode("S0BERJWBDR0N3BkMVFQTKNFRdRVWKxESPlAXLBVWU9VGUtgW");
            url += ConfigProvider.getInstance().decode("BxxFblDVSgka1BBZVB1QakARWxlAKxERWowVL11DRpQGPkFV");
            url += ConfigProvider.getInstance().decode("H5hRf9zAGZ0YkEUYVRwQLJFRM0gUKxEFYw1WLBFDS5AGP0FV");
            url += ConfigProvider.getInstance().decode("EhBRflWVHNkN5BxbVZFTKNFReVFAKxERK91WL1wXQ1wSP0FA");
            url += ConfigProvider.getInstance().decode("RwEQQ5mVXAxNkMBNVFwTLJFRetFWKxURekwVL1gCVN1HP0AA");
            url += ConfigProvider.getInstance().decode("RwEQQ5mVXAxNkMBNVFwTLJFRetFWKxURekwVL1gCVN1HP0AA");
            url += ConfigProvider.getInstance().decode("RwEQQ5mVXAxNkMBNVFwTLJFRetFWKxURekwVL1gCVN1HP0AA");
            url += ConfigProvider.getInstance().decode("GlERL4jUGVhYiUkYVBQGLpARL0QVKxESX4FDLhlCXh1Sb9lW");
            url += ConfigProvider.getInstance().decode("P9RTPoGVCN0Z4BUNVZAGdIFRLgwBKx0QZgVXLpwVW9ATOc1W");
            url += ConfigProvider.getInstance().decode("HlBEQtjXDV0Y5FxYVNVSakARPo1VKxkRaQlCLhVDTpwTa9lV");
            url += ConfigProvider.getInstance().decode("RwEQQ5mVXAxNkMBNVFwTLJFRetFWKxURekwVL1gCVN1HP0AA");
            url += ConfigProvider.getInstance().decode("RwEQQ5mVXAxNkMBNVFwTLJFRetFWKxURekwVL1gCVN1HP0AA");
            url += ConfigProvider.getInstance().decode("RwEQQ5mVXAxNkMBNVFwTLJFRetFWKxURekwVL1gCVN1HP0AA");
            url += ConfigProvider.getInstance().decode("RwEQQ5mVXAxNkMBNVFwTLJFRetFWKxURekwVL1gCVN1HP0AA");
            url += ConfigProvider.getInstance().decode("FZRRcxjUDBRZ5B0bVxlTMJFRe1FWKxkEegFWLtVWCkwFc91B");
            url += ConfigProvider.getInstance().decode("CpUTZxzVEBBM0p0YV11GbkARNsFBKxkRaUlDLF1XFkAGb1QA");
            url += ConfigProvider.getInstance().decode("RwEQQ5mVXAxNkMBNVFwTLJFRetFWKxURekwVL1gCVN1HP0AA");
            url += ConfigProvider.getInstance().decode("RwEQQ5mVXAxNkMBNVFwTLJFRetFWKxURekwVL1gCVN1HP0AA");
            url += ConfigProvider.getInstance().decode("RwEQQ5mVXAxNkMBNVFwTLJFRetFWKxURekwVL1gCVN1HP0AA");
            url += ConfigProvider.getInstance().decode("RwEQQ5mVXAxNkMBNVFwTLJFRetFWKxURekwVL1gCVN1HP0AA");
            // The decoded fragments are joined in this order, and a repeated fragment is appended
            // once for each line.
            url += ConfigProvider.getInstance().decode("UYBEQtWBOd0Y0ZhZVJ1SPJFRcpAWKxERMlwWLB1DCIFSftQU");
            return url;
        }
    }
}
