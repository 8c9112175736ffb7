/*
 * Runs search providers against the stub server, either on MusicService's worker thread or
 * directly on the test thread. Each search first calls startSearch with a query and a request
 * code. The worker is then started with run(), or loadTracks is called directly. run() pumps the
 * main looper until MainActivity has recorded two statuses. The provider's results then show up in
 * activity.trackCount, in CacheWriter.tracks, in the error text and in the counters of StatsSender
 * and Analytics. Those counters persist between searches, so the tests compare them with values
 * read just before. The last tests check the REST client factory with its cookie handling and the
 * stats upload.
 */
package app.servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.analytics.Analytics;
import app.analytics.upload.StatsSender;
import app.model.Track;
import app.net.client.HttpService;
import app.service.MusicService;

import cache.CacheWriter;

import com.zendarix.payalnik.AppTest;
import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.api.servers.jamendo.JMS;
import com.zendarix.payalnik.api.servers.xiami.XiamiServer;
import com.zendarix.payalnik.api.servers.youtu.YTS;

import okhttp3.mockwebserver.RecordedRequest;

import stubserver.StubServer;

import org.junit.Test;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Searches run the way the app runs them. */
public class SearchTest extends AppTest {

    /** Runs the provider on MusicService's worker and waits for the status after PLAY. */
    private static void run(MainActivity activity, BaseSearchProvider provider, int what) {
        // Cleared so that the two statuses waited for are the ones this search produced.
        activity.statuses.clear();
        MusicService.worker.start(provider, what);
        long end = System.currentTimeMillis() + 30000;
        // Waits for the second status, PLAY followed by STOP or ERROR, or for 30 seconds; a
        // timeout does not fail here, but the assertions after it do.
        while (activity.statuses.size() < 2 && System.currentTimeMillis() < end) {
            // Runs the messages the worker posted to the main thread, which is where the activity
            // records statuses and the track count.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    private static List<String> titles(List<Track> tracks) {
        List<String> titles = new ArrayList<>();
        for (Track track : tracks) titles.add(track.getArtist() + "/" + track.getTitle());
        return titles;
    }

    @Test
    public void registryProviderRunsOnTheWorkerAndIsCached() {
        MainActivity activity = activity();
        // The current index picks an entry of the server id list: with {3, 4, 5, 9}, index 0 gives
        // JMS, 1 YTS, 2 XiamiServer and 3 JMS again, so ids 3 and 9 give the same provider type.
        ServerRegistry.INSTANCE.setCurrentIndex(0);
        ServerRegistry.INSTANCE.setServerIds(new int[]{3, 4, 5, 9});
        assertTrue(ServerRegistry.INSTANCE.getCurrentService() instanceof JMS);
        ServerRegistry.INSTANCE.setCurrentIndex(1);
        assertTrue(ServerRegistry.INSTANCE.getCurrentService() instanceof YTS);
        ServerRegistry.INSTANCE.setCurrentIndex(2);
        assertTrue(ServerRegistry.INSTANCE.getCurrentService() instanceof XiamiServer);
        ServerRegistry.INSTANCE.setCurrentIndex(3);
        assertTrue(ServerRegistry.INSTANCE.getCurrentService() instanceof JMS);
        ServerRegistry.INSTANCE.setCurrentIndex(0);

        BaseSearchProvider jamendo = ServerRegistry.INSTANCE.getCurrentService();
        jamendo.startSearch("lanterns", MusicService.MSG_LOAD);
        run(activity, jamendo, MusicService.MSG_LOAD);
        // A LOAD reports PLAY and then STOP, and it replaces the cache with the two tracks found,
        // in result order.
        assertEquals(Arrays.asList(MusicService.MSG_PLAY, MusicService.MSG_STOP), activity.statuses);
        assertEquals(2, activity.trackCount);
        assertEquals(Arrays.asList("The Lanterns/Rock & Rail", "The Lanterns/Northbound"), titles(CacheWriter.tracks));

        jamendo.startSearch("mira", MusicService.MSG_UPDATE);
        run(activity, jamendo, MusicService.MSG_UPDATE);
        // An UPDATE reports only this page's two tracks, but it appends them to the cache, which
        // grows from 2 to 4.
        assertEquals(2, activity.trackCount);
        assertEquals(4, CacheWriter.tracks.size());
        jamendo.startSearch("ghost", MusicService.MSG_LOAD);
        // A LOAD with a single match that has no audio gives zero tracks, and the cache is
        // emptied.
        run(activity, jamendo, MusicService.MSG_LOAD);
        // the only match has no audio: an empty list without an error text is a result
        assertEquals(Arrays.asList(MusicService.MSG_PLAY, MusicService.MSG_STOP), activity.statuses);
        assertEquals(0, activity.trackCount);
        assertTrue(CacheWriter.tracks.isEmpty());
    }

    @Test
    public void jamendoSearchesByTextAndTagWithPlaceholders() {
        activity();
        // Called directly, so loadTracks runs on the test thread and returns the list.
        JMS jamendo = new JMS();
        jamendo.startSearch("paper moons", 10);
        Track track = jamendo.loadTracks().get(0);
        assertEquals("Mira Solen", track.getArtist());
        // The album comes from the second entry of CatalogTags' DEFAULT list.
        assertEquals(new JMS.CatalogTags().getDEFAULT()[1], track.getAlbum());
        assertEquals(server.mediaUrl(server.byId("1005")), track.streamUrl);
        // 190000 ms is 3:10.
        assertEquals(190000, track.getDurationMs());

        // With the second code the query is taken as a tag: three tracks by two artists, in the
        // order asserted.
        jamendo.startSearch("Piano", jamendo.getSecondCode());
        assertEquals(Arrays.asList("Nora Vale/Glass Harbor", "Nora Vale/Long Night Suite", "Mira Solen/Slow Orbit"),
                titles(jamendo.loadTracks()));
        // a tag of another list is refused
        jamendo.startSearch("Piano", jamendo.getThirdCode());
        assertTrue(jamendo.loadTracks().isEmpty());
        assertTrue(jamendo.getError().startsWith("Error"));
    }

    @Test
    public void errorTextReachesTheHandlerAndStopCancels() throws Exception {
        MainActivity activity = activity();
        JMS jamendo = new JMS();
        jamendo.startSearch("httperror", MusicService.MSG_LOAD);
        run(activity, jamendo, MusicService.MSG_LOAD);
        // An HTTP 500 gives PLAY then ERROR, and the error text is shown as a toast.
        assertEquals(Arrays.asList(MusicService.MSG_PLAY, MusicService.MSG_ERROR), activity.statuses);
        assertEquals("Error 500", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // a Xiami search through a proxy that never answers, stopped by the user
        String port = System.getProperty("http.proxyPort");
        // A socket on a free port that never accepts, used as the proxy, so the Xiami request
        // waits until it is stopped.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            XiamiServer xiami = new XiamiServer();
            xiami.startSearch("nora", MusicService.MSG_UPDATE);
            activity.statuses.clear();
            MusicService.worker.start(xiami, MusicService.MSG_UPDATE);
            Thread worker = MusicService.worker.thread;
            // Lets the worker start its request before the stop.
            Thread.sleep(300);
            // Stopping ends the worker within 5 seconds, reports STOP rather than ERROR, and
            // clears worker.thread.
            MusicService.INSTANCE.stop();
            worker.join(5000);
            assertFalse(worker.isAlive());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList(MusicService.MSG_PLAY, MusicService.MSG_STOP), activity.statuses);
            assertEquals(0, activity.trackCount);
            assertNull(MusicService.worker.thread);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void videoSiteResultsFollowTheParserRules() throws Exception {
        activity();
        while (server.server.takeRequest(0, TimeUnit.SECONDS) != null) ;
        YTS yts = new YTS();
        yts.startSearch("", MusicService.MSG_LOAD);
        List<Track> first = yts.loadTracks();
        // 1003 lasts 21:30 and is skipped
        assertEquals(Arrays.asList("Nora Vale - Glass Harbor", "The Lanterns - Rock & Rail"), artists(first));
        Track track = first.get(0);
        // The track URL is the server URL, a fixed string and the video id; getPath returns the id
        // alone.
        assertEquals(server.url() + "G1hQbt2UXQRNnQRYVNVTZkARPoVUKxUFYkgCL1wWEgVTIw1V" + "aQ3kT9mZp2L", track.url);
        assertEquals("aQ3kT9mZp2L", track.getPath());
        assertTrue(track.getCover().contains("aQ3kT9mZp2L"));
        // 225000 ms is 3:45.
        assertEquals(225000, track.getDurationMs());
        assertFalse(track.getSkip());
        List<String> agents = Arrays.asList(yts.getCodes().getUserAgents().ytUserAgents);
        int pages = 0;
        // Each search-page request must carry one of the provider's user agents, and the first
        // load requests exactly one page.
        for (RecordedRequest request; (request = server.server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            if (!request.getPath().startsWith("/" + StubServer.SEARCH)) continue;
            assertTrue(agents.contains(request.getHeader("User-Agent")));
            pages++;
        }
        assertEquals(1, pages);

        // The stats list's size before the search is the index of the log that this search sends.
        int logs = server.stats.size();
        // A null query with UPDATE asks for the next page and sets request type 11.
        yts.startSearch(null, MusicService.MSG_UPDATE);
        assertEquals(11, yts.getRequestType());
        List<Track> second = yts.loadTracks();
        // the advert is kept but flagged and counted; the badged track is dropped
        assertEquals(Arrays.asList("Sponsor Beats - Promo Mix", "The Lanterns - Northbound"), artists(second));
        assertTrue(second.get(0).getSkip());
        assertEquals(1, yts.getAdCount());
        // The counted advert is logged with code "50".
        assertEquals("50", server.statParams.get(logs).get("code"));

        yts.startSearch("httperror", MusicService.MSG_LOAD);
        assertTrue(yts.loadTracks().isEmpty());
        // Unlike JMS, an HTTP error here yields an empty list and no error text.
        assertNull(yts.getError());
    }

    private static List<String> artists(List<Track> tracks) {
        List<String> names = new ArrayList<>();
        for (Track track : tracks) names.add(track.getArtist());
        return names;
    }

    @Test
    public void xiamiSearchPagesAndCountsItsStats() {
        activity();
        XiamiServer xiami = new XiamiServer();
        // The counters are static and kept between searches, so each check compares with the value
        // read before.
        int found = StatsSender.getFound();
        xiami.startSearch("", MusicService.MSG_LOAD);
        List<Track> page1 = xiami.loadTracks();
        assertEquals(3, page1.size());
        assertEquals(server.mediaUrl(server.byId("1001")), page1.get(0).streamUrl);
        assertEquals("1001", page1.get(0).getSongId());
        // A successful load raises the found count by exactly one.
        assertEquals(found + 1, StatsSender.getFound());
        int more = Analytics.getInstance().getLoadMoreCount();
        xiami.startSearch(null, MusicService.MSG_UPDATE);
        // Asking for the next page raises the load-more count by one, and that page starts with
        // the advert's artist.
        assertEquals(more + 1, Analytics.getInstance().getLoadMoreCount());
        assertEquals("Sponsor Beats", xiami.loadTracks().get(0).getArtist());

        int errors = StatsSender.getError(), noData = StatsSender.getNoData(), empty = StatsSender.getEmptyList();
        xiami.startSearch("httperror", MusicService.MSG_LOAD);
        assertTrue(xiami.loadTracks().isEmpty());
        xiami.startSearch("nodata", MusicService.MSG_LOAD);
        xiami.loadTracks();
        xiami.startSearch("zzz", MusicService.MSG_LOAD);
        xiami.loadTracks();
        // Each of the three failing searches raised exactly one counter: httperror the error
        // count, nodata the no-data count, and zzz the empty-list count.
        assertEquals(errors + 1, StatsSender.getError());
        assertEquals(noData + 1, StatsSender.getNoData());
        assertEquals(empty + 1, StatsSender.getEmptyList());
        // The last log sent records the query's parameters and the empty result's size.
        assertEquals("q: v=2.0&key=zzz&page=1&r=search%2Fsongs&app_key=1; r: list.size==0",
                server.statParams.get(server.statParams.size() - 1).get("message"));

        // an unreachable host: the error text is set, no error stat
        String host = System.getProperty("http.proxyHost");
        // With the proxy host cleared, the request no longer reaches the stub server and fails.
        System.clearProperty("http.proxyHost");
        try {
            xiami.startSearch("nora", MusicService.MSG_LOAD);
            assertTrue(xiami.loadTracks().isEmpty());
            assertTrue(xiami.getError() != null);
            // A failed connection sets the error text but leaves the error count unchanged.
            assertEquals(errors + 1, StatsSender.getError());
        } finally {
            System.setProperty("http.proxyHost", host);
        }
    }

    @Test
    public void restClientIsBuiltWithCookiesAndRefusesABaseWithoutSlash() {
        activity();
        HttpService service = MusicService.INSTANCE.createService(HttpService.class, server.url(), 1000, 1000);
        assertTrue(service instanceof HttpService);
        // Since the cast does not fail, the default CookieHandler is a CookieManager; it is
        // emptied so the count below sees only the cookie added here.
        CookieManager cookies = (CookieManager) CookieHandler.getDefault();
        cookies.getCookieStore().removeAll();
        try {
            cookies.put(URI.create("http://music.example/"), Collections.singletonMap("Set-Cookie",
                    Collections.singletonList("id=1; Domain=other.example")));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The cookie is kept although its Domain does not match the URL's host, so the installed
        // manager's policy accepts such cookies.
        assertEquals(1, cookies.getCookieStore().getCookies().size());
        try {
            // Building the client with a base URL that does not end in "/" must throw
            // IllegalArgumentException naming that URL.
            MusicService.INSTANCE.createService(HttpService.class, server.url() + "api", 1000, 1000);
            fail("a base URL without a trailing slash was taken");
        } catch (IllegalArgumentException e) {
            assertEquals("baseUrl must end in /: " + server.url() + "api", e.getMessage());
        }
    }

    @Test
    public void statsAreSentToTheStatsUrl() {
        activity();
        int before = server.stats.size();
        // sendLog posts one entry to the stats URL, and the stub records its code and message as
        // parameters.
        new StatsSender().sendLog(201, "q: test");
        assertEquals(before + 1, server.stats.size());
        assertEquals("201", server.statParams.get(before).get("code"));
        assertEquals("q: test", server.statParams.get(before).get("message"));
    }
}
