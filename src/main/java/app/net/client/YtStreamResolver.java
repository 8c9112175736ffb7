/*
 * Shares its state between the search thread and the main thread. fetchStream rewrites the page to
 * point at local copies, posts the page load and blocks on resultReady. The WebPlayer's console
 * client fills track.streamUrl or result and signals the condition, and cancel signals it too.
 * After the wait, stopPage is posted so that the WebView and any local server stop on the main
 * thread.
 */
package app.net.client;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.AppConfig;
import app.common.util.log.LogHelper;
import app.model.Track;
import app.server.HttpServer;
import app.service.WebPreferences;
import app.web.BaseWebViewClient;

import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.api.servers.youtu.YTS;
import com.zendarix.payalnik.util.strings.ConfigProvider;
import com.zendarix.payalnik.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

/**
 * Resolves a track's stream link from its watch page: the page and the script files it names are
 * stored in the cache folder, the page is loaded in a WebView (from file://, or through a
 * PageServer on a free local port when the request method is "server") and the calling thread
 * waits for the page's console report.
 */
public final class YtStreamResolver extends YtHelperBase {

    public static final String SERVER_METHOD = "server";

    /**
     * The wait limit in milliseconds, which is 40 seconds. Both the await and the later pending
     * check use it.
     */
    public final int timeout = 40000;
    public final Patterns patterns = new Patterns();
    public final RequestConfig requestConfig = new RequestConfig();
    /**
     * Read once at construction from the stored request method, so a later change to the
     * preference does not affect this resolver.
     */
    public final boolean enabled;
    public final String cacheDirPath;
    public WebPlayer player;
    public HttpServer session;
    public String pageSource;
    public String logText = "";
    public String result;
    /**
     * Guards resultReady. The search thread waits on it, and wake signals it from the console
     * client or from cancel.
     */
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition resultReady = lock.newCondition();

    public YtStreamResolver(YTS.ResponseCodes codes) {
        super(codes, 1);
        enabled = SERVER_METHOD.equals(WebPreferences.Companion.getInstance().getMethod());
        cacheDirPath = MyApp.Companion.getInstance().getCacheDir().getAbsolutePath();
    }

    public static boolean isEnabled(YtStreamResolver resolver) {
        return resolver.enabled;
    }

    public static String getCacheDirPath(YtStreamResolver resolver) {
        return resolver.cacheDirPath;
    }

    /** Names of the page folder and of the files the page needs. */
    public static final class Patterns {
        public final String pagePath = "/page/";
        public final String basePattern = "base.js";
        public final String desktopPolymerHtmlName = "desktop_polymer.html";

        public String getDesktopPolymerPattern() {
            return "desktop_polymer.js";
        }
    }

    public static final class RequestConfig {
        public final String mimeType = "text/html";
    }

    @Override
    public String fetchStream(Track track) {
        // Reset on each call so that an earlier run's cancel flag or result does not end this one
        // at once.
        cancelled = false;
        result = null;
        // TrackQueue saves a link resolved here under this extension.
        track.extension = ".webm";
        try {
            pageSource = fetch(track.url);
            File folder = new File(cacheDirPath + patterns.pagePath);
            folder.mkdirs();
            for (String name : new String[]{patterns.basePattern, patterns.getDesktopPolymerPattern(), patterns.desktopPolymerHtmlName}) {
                // Finds the first src or href value that contains the name. For
                // src="/s/player/base.js?x", group 1 is /s/player/base.js?x.
                Matcher m = Pattern.compile("(?:src|href)=\"([^\"]*" + Pattern.quote(name) + "[^\"]*)\"").matcher(pageSource);
                // A name that the page does not reference is skipped without error.
                if (!m.find()) continue;
                String link = m.group(1);
                try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                    out.write(fetch(link.startsWith("/") ? AppConfig.getInstance().siteUrl + link : link).getBytes("UTF-8"));
                }
                // Every occurrence of the link is replaced by the bare file name, so the page
                // refers to the saved copy by name.
                pageSource = pageSource.replace(link, name);
            }
            // Logs the page URL and the length of the rewritten page, joined by the log separator.
            buffer.append(track.url).append(sharedConfig.getLogSeparator()).append(pageSource.length());
        } catch (Exception e) {
            String message = e.getMessage();
            if (message == null) message = e.toString();
            buffer.append(ConfigProvider.getInstance().decode("CtEEahTUUEkZxBkMVZAHbMFRI81UKxEFNhgXL1wDTN1Sa91V")).append(message);
            // When the run was cancelled, the blocked code is returned instead of the exception
            // text.
            return cancelled ? sharedConfig.getBlockedCode() : message;
        }
        Runnable load = new PageLoadTask(this, track, AppConfig.getInstance().siteUrl);
        Activity activity = MyApp.Companion.getInstance().getCurrentActivity();
        // With no current activity, the load is posted to the main looper after 100 ms.
        if (activity != null) activity.runOnUiThread(load);
        else new Handler(Looper.getMainLooper()).postDelayed(load, 100L);
        long started = System.currentTimeMillis();
        lock.lock();
        try {
            // a report that came before the wait began is kept
            if (track.streamUrl == null && result == null && !cancelled) resultReady.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupted wait counts as blocked.
            result = sharedConfig.getBlockedCode();
            return result;
        } finally {
            lock.unlock();
            // Posted in finally, so the page is stopped on every way out of the wait, including an
            // interruption.
            new Handler(Looper.getMainLooper()).post(this::stopPage);
        }
        if (cancelled) return sharedConfig.getBlockedCode();
        // The pending code is set only when nothing was reported and the full timeout has passed.
        if (track.streamUrl == null && result == null && System.currentTimeMillis() - started >= timeout) {
            result = sharedConfig.getPendingCode();
        }
        // When no link came, the log gets the result and the page's console text after the page
        // summary.
        if (track.streamUrl == null) buffer.append(sharedConfig.getLogSeparator()).append(result).append(sharedConfig.getLogSeparator()).append(logText);
        // Returns null when the link was found, and otherwise the console error text or a code.
        return result;
    }

    private String fetch(String url) throws Exception {
        // The call is stored through setCall before it runs.
        setCall(getApi().fetchPage(getUserAgent(), url));
        retrofit2.Response<ResponseBody> response = getCall().execute();
        // A non-success status becomes an exception carrying the localized error text and the
        // code, which fetchStream returns as its result.
        if (!response.isSuccessful()) throw new Exception(MyApp.Companion.getInstance().getString(R.string.error) + " " + response.code());
        return response.body().string();
    }

    private void wake() {
        lock.lock();
        try {
            // Signalled under the lock. A report that arrives before the wait starts is caught by
            // the checks made before await.
            resultReady.signal();
        } finally {
            lock.unlock();
        }
    }

    /** Stops the page and its server; runs on the main thread. */
    public void stopPage() {
        // The player and its WebView may still be null if no page was set up.
        if (player != null && player.webView != null) {
            player.loading = false;
            player.webView.stopLoading();
        }
        if (session != null) {
            session.stop();
            // Cleared so that a second stopPage does not stop the server again.
            session = null;
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Ends a running wait at once instead of letting it run to the timeout.
        wake();
    }

    /** The WebView of the page and its clients, created once on the main thread. */
    public final class WebPlayer {
        public Track track;
        public WebView webView;
        public boolean loading;

        public final WebChromeClient consoleClient = new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = consoleMessage.message();
                String linkPrefix = ConfigProvider.getInstance().decode("O50QKkzAFNkMwV0YVZVTYMFRZxlVKxkEX4QCLhAWR1wHcxQA");
                String errorPrefix = ConfigProvider.getInstance().decode("VwhFKwzUFNEZyV0MVBASfMFRKkgVKxUQe8AXLxwVVlwHI0gB");
                // Every console message is appended to logText, which fetchStream adds to the log
                // when no link came.
                logText = LogHelper.addToSb(message, logText);
                if (message.startsWith(linkPrefix)) {
                    // The text after the link prefix is the stream link. It is set before wake, so
                    // the waiting thread sees it once it gets the lock back.
                    track.streamUrl = message.substring(linkPrefix.length());
                    wake();
                } else if (message.startsWith(errorPrefix)) {
                    // An error report sets result to the localized error text, which fetchStream
                    // then returns.
                    result = MyApp.Companion.getInstance().getString(R.string.error);
                    wake();
                }
                // Returning true marks each message as handled.
                return true;
            }
        };

        public final BaseWebViewClient pageListener = new BaseWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only clears loading. The report itself comes through the console client.
                loading = false;
            }
        };
    }
}
