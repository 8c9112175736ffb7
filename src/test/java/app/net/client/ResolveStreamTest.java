/*
 * Drives YTS.resolveStream and each stream backend against the server object inherited from
 * AppTest. The tests check the stream URL and URL index set on the track, the hits and statistics
 * entries the server records, and the returned string, where null means success. Backends that
 * load a page in a WebView are driven by drive, which runs the blocking call on a worker thread
 * while looping the main looper; once the backend's WebView appears, drive plays the page's part
 * by sending console messages. start resets the order, cool-downs, method and server before each
 * test.
 */
package app.net.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import app.AppConfig;
import app.AppConstants;
import app.model.Track;
import app.net.settings.ServerSettings;
import app.service.WebPreferences;

import com.zendarix.payalnik.AppTest;
import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.api.servers.youtu.YTS;
import com.zendarix.payalnik.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BiConsumer;

/** YTS.resolveStream walks the five backends; each backend on a searched track, then the rules. */
public class ResolveStreamTest extends AppTest {
    /** The console prefixes of the pages: the link (YtStreamResolver, StreamResolver), the error, WebTrackResolver's link. */
    static final String LINK = "O50QKkzAFNkMwV0YVZVTYMFRZxlVKxkEX4QCLhAWR1wHcxQA";
    /**
     * A console message that starts with this prefix makes a page backend fail, and the rest of
     * the text shows up in describe, as consoleErrorPrefixGivesTheError checks.
     */
    static final String ERROR = "VwhFKwzUFNEZyV0MVBASfMFRKkgVKxUQe8AXLxwVVlwHI0gB";
    /**
     * The prefix WebTrackResolver looks for. Each link it receives is also checked with one HEAD
     * request, which the server counts as media-head.
     */
    static final String WEB_LINK = "RoBTR5DAOBkZgsEYV1VGXoARPoFBKxEFM5wXLplWD0gFI8VB";

    /**
     * drive reads getCurrentBackend from this instance. Tests that call a backend directly set
     * that backend as current so drive can find its WebView.
     */
    YTS yts;
    WebPreferences prefs;

    @Before
    public void start() {
        activity();
        yts = new YTS();
        prefs = WebPreferences.Companion.getInstance();
        // One digit per backend, tried left to right. 12345 walks backends 1 to 5 in turn, which
        // resolveStreamWalksTheBackendsAndCountsTheSuccess relies on.
        prefs.backendOrder = 12345;
        // An empty map means no backend is in its cool-down.
        prefs.timestamps.clear();
        prefs.sdlEnabled = false;
        prefs.setMethod(AppConstants.AppConfig.getInstance().defaultMethod);
        prefs.editor.commit();
        // A test that ends on the secondary server would otherwise carry that server into the next
        // test.
        ServerSettings.getInstance().setServer(AppConstants.AppConfig.getInstance().primaryServer);
    }

    /** The first track that a video site search finds for the query. */
    private static Track find(String query) {
        // A separate YTS keeps this search's query and page apart from the yts under test. get(0)
        // throws when the search finds nothing, which fails the test at once.
        YTS search = new YTS();
        search.startSearch(query, 10);
        return search.loadTracks().get(0);
    }

    private static String media(Track track) {
        // The media URL the server gives for the video id in the track's path; this is the value
        // streamUrl is expected to hold.
        return server.mediaUrl(server.byVideo(track.getPath()));
    }

    private static String media(String id) {
        // A media URL for an id that is not tied to the track, such as 1007, whose link the server
        // refuses with 403 on HEAD.
        return server.mediaUrl(server.byId(id));
    }

    /** Stands in for the page's script: the message reaches the chrome client that the backend registered. */
    private static void log(WebView view, String message) {
        shadowOf(view).getWebChromeClient().onConsoleMessage(new ConsoleMessage(message, "", 0, ConsoleMessage.MessageLevel.LOG));
    }

    /**
     * Each page backend keeps its WebView in its own holder. The result is null until that holder
     * exists, and always null for backends without a page, so drive leaves those alone.
     */
    private static WebView webView(YtHelperBase backend) {
        if (backend instanceof YtStreamResolver) {
            YtStreamResolver b = (YtStreamResolver) backend;
            return b.player == null ? null : b.player.webView;
        }
        if (backend instanceof WebTrackResolver) {
            WebTrackResolver b = (WebTrackResolver) backend;
            return b.webHolder == null ? null : b.webHolder.webView;
        }
        if (backend instanceof StreamResolver) {
            StreamResolver b = (StreamResolver) backend;
            return b.webSession == null ? null : b.webSession.webView;
        }
        return null;
    }

    /**
     * Runs the call on its own thread while looping the main looper; once the current backend's
     * WebView exists and the call waits, page(backend, webView) runs once for that backend.
     */
    private String drive(Callable<String> call, BiConsumer<YtHelperBase, WebView> page) throws Exception {
        // Slot 0 holds the call's result and slot 1 anything it threw, so a failure on the worker
        // thread shows up on the test thread.
        Object[] out = new Object[2];
        Thread thread = new Thread(() -> {
            try {
                out[0] = call.call();
            } catch (Throwable e) {
                out[1] = e;
            }
        });
        // An identity set, so each backend instance gets the page callback at most once, even when
        // the walk comes back to it.
        Set<YtHelperBase> served = Collections.newSetFromMap(new IdentityHashMap<>());
        thread.start();
        // A 60-second limit. A call still running after that fails the assertion below instead of
        // hanging the test.
        long end = System.currentTimeMillis() + 60000;
        while (thread.isAlive() && System.currentTimeMillis() < end) {
            // The backends post their WebView work to the main looper, and Robolectric only runs
            // that work when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            YtHelperBase backend = yts.getCurrentBackend();
            WebView view = webView(backend);
            // The page is answered only when the worker is in a timed wait, so the message arrives
            // while the backend is waiting for its page.
            if (view != null && thread.getState() == Thread.State.TIMED_WAITING && served.add(backend)) {
                page.accept(backend, view);
            }
            // The timed join paces the loop at about 20 ms and ends the wait early once the worker
            // finishes.
            thread.join(20);
        }
        // A last idle runs any tasks the backend posted while it was finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the call still runs", thread.isAlive());
        // Wrapping the throwable keeps the worker's stack trace as the cause.
        if (out[1] != null) throw new AssertionError(out[1]);
        return (String) out[0];
    }

    private static int count(String code) {
        int n = 0;
        // Counts the statistics entries whose code parameter matches; for example, each link
        // dropped in invalidLinkFallsThroughToTheNextBackend adds one entry with code 51.
        for (Map<String, String> p : server.statParams) if (code.equals(p.get("code"))) n++;
        return n;
    }

    // ---- one test a backend ---------------------------------------------------------------

    @Test
    public void ytStreamResolverLoadsTheStoredPageFromFiles() throws Exception {
        Track track = find("glass");
        // Try number 1 runs backend 1 alone. Its page has to report the link through the console
        // before the call returns.
        assertNull(drive(() -> yts.resolveStream(track, 1), (b, v) -> log(v, LINK + media(track))));
        assertEquals(media(track), track.streamUrl);
        assertEquals(1, track.getUrlIndex());
        YtStreamResolver backend = (YtStreamResolver) yts.getCurrentBackend();
        File folder = new File(backend.cacheDirPath, "page");
        // The stored player script has to contain stubPlayer, which shows the copy came from the
        // server's script.
        assertTrue(new String(Files.readAllBytes(new File(folder, "base.js").toPath())).contains("stubPlayer"));
        assertTrue(new File(folder, "desktop_polymer.js").isFile());
        assertTrue(new File(folder, "desktop_polymer.html").isFile());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(backend.player.webView).getLastLoadDataWithBaseURL();
        // The base URL ends in a slash so that the relative script source base.js resolves inside
        // the page folder.
        assertEquals("file://" + folder + "/", page.baseUrl);
        assertTrue(page.data, page.data.contains("<script src=\"base.js\">") && page.data.contains(track.getPath()));
    }

    @Test
    public void ytStreamResolverServesThePageThroughPageServer() throws Exception {
        // With this method, backend 1 loads its page from a URL instead of from the cache folder.
        prefs.setMethod(YtStreamResolver.SERVER_METHOD);
        prefs.editor.commit();
        Track track = find("glass");
        String[] served = new String[1];
        assertNull(drive(() -> yts.resolveStream(track, 1), (b, v) -> {
            // Reads the page back from the URL the WebView loaded. The \A delimiter makes next()
            // return the whole body.
            try (Scanner in = new Scanner(new URL(shadowOf(v).getLastLoadedUrl()).openStream(), "UTF-8")) {
                served[0] = in.useDelimiter("\\A").next();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            log(v, LINK + media(track));
        }));
        assertTrue(served[0], served[0].contains("<script src=\"base.js\">") && served[0].contains(track.getPath()));
        assertEquals(media(track), track.streamUrl);
        // Once resolving is done, the backend holds no session.
        assertNull(((YtStreamResolver) yts.getCurrentBackend()).session);
    }

    @Test
    public void scrobbleRequestPostsForTheLink() throws Exception {
        Track track = find("glass");
        int searches = server.hits("converter-search"), forms = server.hits("converter-form");
        // Try number 2 runs ScrobbleRequest alone over plain HTTP with no WebView, so the call
        // runs without drive.
        assertNull(yts.resolveStream(track, 2));
        assertEquals(media(track), track.streamUrl);
        assertEquals(2, track.getUrlIndex());
        // the search answer holds no token: the follow-up asks for it
        assertEquals(searches + 2, server.hits("converter-search"));
        assertEquals(forms + 1, server.hits("converter-form"));
        // The form post succeeded on the primary server, so the server setting stays as it was.
        assertEquals(AppConstants.AppConfig.getInstance().primaryServer, ServerSettings.getInstance().getServer());
    }

    @Test
    public void webTrackResolverTakesTheConsoleLink() throws Exception {
        Track track = find("glass");
        int heads = server.hits("media-head");
        assertNull(drive(() -> yts.resolveStream(track, 3), (b, v) -> log(v, WEB_LINK + media(track))));
        assertEquals(media(track), track.streamUrl);
        assertEquals(3, track.getUrlIndex());
        // The console link is checked with exactly one HEAD request before it is accepted.
        assertEquals(heads + 1, server.hits("media-head"));
    }

    @Test
    public void streamResolverTakesTheConsoleLink() throws Exception {
        Track track = find("glass");
        // Backend 4 reads the same LINK prefix as backend 1.
        assertNull(drive(() -> yts.resolveStream(track, 4), (b, v) -> log(v, LINK + media(track))));
        assertEquals(media(track), track.streamUrl);
        assertEquals(4, track.getUrlIndex());
    }

    @Test
    public void trackDownloaderPollsUntilTheLink() throws Exception {
        Track track = find("glass");
        int polls = server.polls.getOrDefault(track.getPath(), 0);
        assertNull(yts.resolveStream(track, 5));
        assertEquals(media(track), track.streamUrl);
        assertEquals(5, track.getUrlIndex());
        // The downloader polls exactly as many times as the server's entry for this video says are
        // needed before the link is ready.
        assertEquals(polls + server.byVideo(track.getPath()).polls, (int) server.polls.get(track.getPath()));
    }

    @Test
    public void resolveStreamWalksTheBackendsAndCountsTheSuccess() throws Exception {
        // Settings under which statistics requests reach the server, which the counts below depend
        // on.
        prefs.saveSettings(new String[]{"true", "stats-on", "dsvalue"});
        Track track = find("glass");
        int jobs = server.hits("job-start"), infos = count("53"), successes = server.statParams.size();
        // default order 12345: the page of backend 1 reports an error, backend 2 finds the link
        assertNull(drive(() -> yts.resolveStream(track, 0), (b, v) -> log(v, ERROR + "player failed")));
        assertEquals(media(track), track.streamUrl);
        assertEquals(2, track.getUrlIndex());
        // No job is started because the walk stops at backend 2 and never reaches backend 5.
        assertEquals(jobs, server.hits("job-start"));
        // Exactly one more entry with code 53 is recorded during the walk.
        assertEquals(infos + 1, count("53"));
        boolean counted = false;
        // Only the entries added during this call are scanned.
        for (Map<String, String> p : server.statParams.subList(successes, server.statParams.size())) {
            counted |= "increment_success".equals(p.get("action"));
        }
        assertTrue(counted);
    }

    // ---- the rules ------------------------------------------------------------------------

    @Test
    public void orderComesFromTheSettingUnlessTryNumGivesOne() throws Exception {
        // 52 means backend 5 first, then backend 2. Backend 5 resolves the track, so the converter
        // is never searched.
        prefs.backendOrder = 52;
        Track track = find("rock");
        int searches = server.hits("converter-search");
        assertNull(yts.resolveStream(track, 0));
        assertEquals(5, track.getUrlIndex());
        assertEquals(searches, server.hits("converter-search"));

        Track again = find("rock");
        int jobs = server.hits("job-start");
        // A try number of 2 overrides the order setting: only backend 2 runs, and backend 5's job
        // is never started.
        assertNull(yts.resolveStream(again, 2));
        assertEquals(2, again.getUrlIndex());
        assertEquals(jobs, server.hits("job-start"));
    }

    @Test
    public void backendInsideItsCoolDownIsSkipped() throws Exception {
        Track track = find("rock");
        long now = System.currentTimeMillis();
        // Backend 2 was used just now, so it is still in its cool-down.
        prefs.timestamps.put(2, now);
        // 30 minutes and a millisecond ago: past the cool-down
        prefs.timestamps.put(5, now - 1800001);
        int searches = server.hits("converter-search");
        // 25 asks for backend 2 and then backend 5. Backend 2 is skipped because of its timestamp,
        // so there is no converter search and backend 5 resolves the track.
        assertNull(yts.resolveStream(track, 25));
        assertEquals(5, track.getUrlIndex());
        assertEquals(searches, server.hits("converter-search"));
    }

    @Test
    public void invalidLinkFallsThroughToTheNextBackend() throws Exception {
        Track track = find("glass");
        int dropped = count("51");
        // backend 3's link answers 403 to HEAD; backend 4's is no URL; backend 5 finds the link
        assertNull(drive(() -> yts.resolveStream(track, 345),
                (b, v) -> log(v, b.index == 3 ? WEB_LINK + media("1007") : LINK + "not a link")));
        assertEquals(media(track), track.streamUrl);
        assertEquals(5, track.getUrlIndex());
        // Each dropped link adds one entry with code 51, so two here.
        assertEquals(dropped + 2, count("51"));
    }

    @Test
    public void onlyTheBasePageLeadsToTheTrackPage() throws Exception {
        Track track = find("glass");
        Map<Integer, Boolean> reloads = new HashMap<>();
        // backends 3 and 4, their pages reported by the engine: the base page finishes, then the track page
        assertNull(drive(() -> yts.resolveStream(track, 34), (b, v) -> {
            ShadowWebView web = shadowOf(v);
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            // Reports a completed load of the last loaded URL, the way the engine would.
            web.performSuccessfulPageLoadClientCallbacks();
            web.getWebViewClient().onPageFinished(v, web.getLastLoadedUrl());
            main.runOneTask();
            // Records whether any work is still queued after one task runs. false for both
            // backends means finishing this page queued no further load.
            reloads.put(b.index, !main.isIdle());
            // Later loads get no automatic page-load callbacks, so only the console message moves
            // the backend on.
            web.performNoPageLoadClientCallbacks();
            log(v, b.index == 3 ? WEB_LINK + media("1007") : LINK + media(track));
        }));
        // Backend 3's link is refused, so the walk ends on backend 4.
        assertEquals(4, track.getUrlIndex());
        assertEquals(Map.of(3, false, 4, false), reloads);
    }

    @Test
    public void unreachableConverterGivesNoConnection() {
        Track track = find("glass");
        String port = System.getProperty("http.proxyPort");
        // every request goes through a proxy port where nothing listens
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("http.proxyPort", "1");
        try {
            // Backend 2 on its own cannot connect, and the result is the no_connection string
            // rather than the generic error.
            assertEquals(MyApp.getInstance().getString(R.string.no_connection), yts.resolveStream(track, 2));
        } finally {
            System.clearProperty("http.nonProxyHosts");
            System.setProperty("http.proxyPort", port);
        }
        assertNull(track.streamUrl);
    }

    @Test
    public void redirectedFormPostSwitchesTheServerOnSuccess() {
        Track track = find("northbound");
        ScrobbleRequest backend = new ScrobbleRequest(yts.getCodes());
        // The backend is called directly so its own server switching can be seen without the walk.
        assertNull(backend.fetchStream(track));
        assertEquals(media(track), track.streamUrl);
        assertEquals(AppConstants.AppConfig.getInstance().secondaryServer, ServerSettings.getInstance().getServer());
        // The server log shows the primary server answered the form post with 302, after which the
        // setting moved to the secondary server.
        assertTrue(server.events.contains("converter form: 302 for " + track.getPath() + " on the primary server"));
    }

    @Test
    public void noTokenAfterTheFollowUpIsRestricted() {
        Track track = find("glass");
        // a video the converter does not know
        track.setPath("zzzzzzzzzzz");
        int forms = server.hits("converter-form");
        // When there is still no token after the follow-up search, the result is VIDEO_RESTRICTED
        // and no form is ever posted.
        assertEquals(yts.getCodes().getVIDEO_RESTRICTED(), new ScrobbleRequest(yts.getCodes()).fetchStream(track));
        assertNull(track.streamUrl);
        assertEquals(forms, server.hits("converter-form"));
    }

    @Test
    public void trackDownloaderStopsAtATerminalStatusOrAfterItsRetries() {
        Track failed = find("unreachable");
        assertEquals(MyApp.getInstance().getString(R.string.error),
                new TrackDownloader(yts.getCodes()).fetchStream(failed));
        assertNull(failed.streamUrl);

        Track never = find("slow orbit");
        int polls = server.polls.getOrDefault(never.getPath(), 0);
        assertEquals(yts.getCodes().getTimeoutMessage(), new TrackDownloader(yts.getCodes()).fetchStream(never));
        assertNull(never.streamUrl);
        // Eleven polls with no link give the timeout message; the downloader stops after its
        // retries.
        assertEquals(polls + 11, (int) server.polls.get(never.getPath()));
    }

    @Test
    public void consoleErrorPrefixGivesTheError() throws Exception {
        Track track = find("glass");
        StreamResolver backend = new StreamResolver(yts.getCodes());
        // Set as the current backend so drive finds this backend's WebView.
        yts.setCurrentBackend(backend);
        assertEquals(MyApp.getInstance().getString(R.string.error),
                drive(() -> backend.fetchStream(track), (b, v) -> log(v, ERROR + "no formats")));
        assertNull(track.streamUrl);
        assertTrue(backend.describe().contains("no formats"));
    }

    @Test
    public void pageThatNeverReportsTimesOut() throws Exception {
        Track track = find("glass");
        for (YtHelperBase backend : new YtHelperBase[]{new WebTrackResolver(yts.getCodes()), new StreamResolver(yts.getCodes())}) {
            yts.setCurrentBackend(backend);
            // The page callback sends nothing, so each backend waits out its own timeout, which is
            // shorter than drive's limit, and returns the pending code.
            assertEquals(yts.getCodes().getPendingCode(), drive(() -> backend.fetchStream(track), (b, v) -> { }));
            assertNull(track.streamUrl);
        }
    }

    @Test
    public void cancelWhileWaitingGivesTheBlockedMessage() throws Exception {
        Track track = find("glass");
        // Cancelling while backend 1 waits for its page makes the call return the blocked message.
        assertEquals(AppConfig.getInstance().blockedMessage, drive(() -> yts.resolveStream(track, 1), (b, v) -> yts.cancel()));
        assertNull(track.streamUrl);
    }

    @Test
    public void unresolvableTrackGivesTheErrorAndIsLogged() throws Exception {
        Track track = find("unreachable");
        int errors = count("52");
        // 125 tries backends 1, 2 and 5. When none of them resolves the track, the generic error
        // comes back and one entry with code 52 is recorded.
        assertEquals(MyApp.getInstance().getString(R.string.error), yts.resolveStream(track, 125));
        assertNull(track.streamUrl);
        assertEquals(errors + 1, count("52"));
    }

    @Test
    public void offlineGivesNoConnection() {
        Track track = find("glass");
        MyApp app = MyApp.getInstance();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the broadcast makes MyApp's listener report offline.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        int watches = server.hits("watch");
        assertEquals(app.getString(R.string.no_connection), yts.resolveStream(track, 0));
        assertNull(track.streamUrl);
        // No watch request is made, so the offline result comes before any network work.
        assertEquals(watches, server.hits("watch"));
    }
}
