/*
 * STAND-IN (stubs/): one small local HTTP server (okhttp3 MockWebServer + a Dispatcher) standing
 * in for the remote services the app calls and that can't be had: the video site's result and
 * watch pages, the Xiami and Jamendo APIs, the converter services of ScrobbleRequest and
 * TrackDownloader, the directives server, the stats endpoint and the media files (link checks
 * and downloads). It is not the real service: every answer is built from the request and from
 * the small catalogue in catalogue.json (directive lines from directives.json). The query
 * filters the catalogue, pages advance, tokens it issues are checked, and the "redirect" entry
 * gets a 302. Paths, keys and markers that the app takes from its hidden 48-character tokens
 * are answered to as those tokens stand in the code.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Runs one local HTTP server whose dispatcher routes each request, by host and path prefix, to a
 * handler that builds its answer from the catalogue.json entries and directives.json lines: result
 * and watch pages, scripts, images, media files, Xiami and Jamendo searches, stats, directives and
 * two converter flows. The converter flows keep state between requests. A search step issues a
 * result id that the follow-up must return before a token is issued. A job token must be started
 * by POST before GET polls can finish it. answer() is synchronized, so serial and the shared maps
 * change one request at a time. Call start() first, then pointSettings() before the app's
 * configuration is read.
 */
public final class StubServer {

    // ---- tokens as they stand in the app's code --------------------------------------------
    /** YTS.ResponseCodes.title: the result page path, followed by the encoded query. */
    public static final String SEARCH = "El0QK8GAHdEYgIENVdlSWoARKwFAKx0QZslVL9wWA4lGbpgV";
    /** YTS.parseResults: a result link holds it and the video id follows it. */
    public static final String WATCH = "G1hQbt2UXQRNnQRYVNVTZkARPoVUKxUFYkgCL1wWEgVTIw1V";
    /** YTS.ResponseCodes.JPG: a data-thumb link must hold it. */
    static final String JPG = "H1kQQtGBENhYzBEYV11QMpARaV1VKxUFZ4wVLxFXFkATbxFA";
    /** YTS.rewriteLink replaces this in a thumb link. */
    static final String THUMB_SIZE = "H5UQZxjXAJUZ2NxMVB1TeMFRWRVVKxUEdgFXLBlXTJlGf1FA";
    /** YtStreamResolver: the console message that carries the stream link starts with it. */
    public static final String CONSOLE_LINK = "O50QKkzAFNkMwV0YVZVTYMFRZxlVKxkEX4QCLhAWR1wHcxQA";
    // ScrobbleRequest
    static final String SR_FULL = "TgBTYpWUClUYgYhMVNwTekARf9FUKx0EboVDL1lCS5lGZtwU"
            + "TkUTP4TVTIkYnU0bVBVSdIFRLogAKxUSK9wWLhwDA01SU1gA";
    static final String SR_FORM = "CdBTIgGBXIEMjcRZVZ1QPJFRXpgAKxUSd0gWLxwWD41TIgVV"
            + "ExRRYlzUABhZkEUYVFgSYMFRZ5FUKxUFPxlVLplVD0FSYtVU";
    static final String SR_URL_TOKEN = "S4kFPkGUBhkNzRhYVBQTeoARblgUKxUSZUlVLBVXTlwHdpAV";
    static final String SR_BODY_TOKEN = "RchFZx2BDZEYxt0bVRlSckARf1QBKxESW41XL1VWWlATddVA";
    static final String SR_STEP = "D5xEdN2BBBEM1V0ZVBFGPJFRKkVWKxESYkwVL9FXUllGO4FA";
    static final String SR_STEP_SEARCH = "FxxQMsDAHlUYkIUNVN1GfoARXplUKxESXU1WLxlWUtFTMYVB";
    static final String SR_STEP_CONVERT = "AthRIsTVPVUN1pkbVx1HIlARMkVVKxURboFXL9gVV5QGL0gA";
    static final String SR_QUERY = "V0UTL4DVBJhMkMEYVNQSeMFRd91AKxkQI1FDL9VDC4wHb1gB";
    static final String SR_SERVER = "ExkQMwzBQUkM4pUNVdFGcMFRbRVUKx0QZs1VLt1XSlwHMkwU";
    static final String SR_SERVER_URL = "HtRQLIGBFVEYxpUZVBlSPNFRIo1VKxUSY8VXLxgWY1ASexgU";
    static final String SR_RESULT_ID = "VgxFY9zBHdhMwd0MVJFGaoARcxVBKxESP51CLxgVT9VGL0VB";
    static final String SR_NO_TOKEN = "WsUQf1mXPdhanQxMVJ1HYoARIkAVKxURKllVL1lVRllSOkAA";
    static final String SR_CUT = "T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU";
    static final String SR_SEP = "SkUTM8mXFR0YlskZVxlQfoARWpwAKxERaQlXLt1DQtVTPwlW";
    static final String SR_QUOTE = "GZBRQxTUHNRM4BkZVRlQbkARf1QBKxERaowWLplXV1lFJ0AU";
    static final String SR_GONE = "F5BEYtzVDdxZ5BBZVRgTLpARK4QVKxEFYwlVLFlWT5FHYtlV";
    /** The terminal failure status of ScrobbleRequest (slot 1) and TrackDownloader (polls). */
    public static final String FAILED = "DdxRMwTVPJhZgs0bVdVTdoARYp1BKxEQesFWLpFDE8VHUlVU";
    // TrackDownloader
    static final String TD_START = "El8Ie0ZLOD8W4OZMDDmCTXDCDtzHJuALT5qTI1pXCrSFT5EJ";
    static final String TD_JOB = "CZhRY9mUQY0YgEUMVNgQMlARLgFVKxURb4QCLpwVQpgGPclU";
    static final String TD_HEAD = "SsETflmVVkUZ0dhMVBgTaMFRY5FVKxkFXgADLFVWAoFTJwQV";
    static final String TD_TAIL = "RYREIwDUFRxYkckbVV1GKJFRbVVVKxUFK5gVL1wWTNlSY11W";
    static final String TD_ACCEPT = "Us0QbpGUPVEZnIUZVFwTfMFRW9ABKxEFdggWLFVXHwVGatwW";
    static final String TD_TOKEN = "AxkRZ5jUANka5pkZVZQGZMFRdlgAKxkQaUVWLFVXA4QGUl1B";
    static final String TD_STATUS = "SwhQcxzAEVka3NhYV11QPpARMoVWKxUQdUlDLxAXEIVHJogW";
    static final String TD_LINKS = "DhRRLgmUGFUM5dxYVdAGPpARPkgAKxURd4wXLpgWCwVGIglV";
    static final String TD_LINK = "F5BRehmVXkkN0N0bVFwSfMFRMU1AKxUFbkgXLtlWE8lSfhlV";

    /** Results per page of the video site and of Xiami. */
    public static final int PAGE = 3;
    /**
     * The converter server name of ScrobbleRequest; the follow-up must send it back (raw and
     * unescaped).
     */
    static final String CONVERTER = "cv1.stub\\/convert";
    static final String XIAMI_HOST = "api.xiami.com";

    /** One catalogue entry, as in catalogue.json. */
    public static final class Entry {
        public String id, artist, title, album = "", video, duration = "3:00", status = "ready";
        public List<String> tags = new ArrayList<>();
        public int size = 40000, polls = 1;
        public boolean ad, badge, redirect, blocked;

        public int seconds() {
            String[] p = duration.split(":");
            return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
        }

        boolean matches(String q, boolean withAlbumAndTags) {
            if (q == null || q.trim().isEmpty()) return true;
            String s = q.trim().toLowerCase(Locale.ROOT);
            if (artist.toLowerCase(Locale.ROOT).contains(s) || title.toLowerCase(Locale.ROOT).contains(s)) return true;
            return withAlbumAndTags && (album.toLowerCase(Locale.ROOT).contains(s) || tags.contains(s));
        }
    }

    static final class Catalogue {
        List<Entry> tracks;
    }

    /** A TrackDownloader job: started by the second request, polled afterwards. */
    public static final class Job {
        public final Entry entry;
        public boolean started;
        public int polls;

        Job(Entry entry) { this.entry = entry; }
    }

    // ---- state --------------------------------------------------------------------------
    public final MockWebServer server = new MockWebServer();
    public final List<Entry> catalogue;
    public final Map<String, List<String>> directives;
    /** Requests that reached the stats endpoint (POSTed logs and GET success counts). */
    public final List<RecordedRequest> stats = new CopyOnWriteArrayList<>();
    /** The same requests as parameter maps ("code", "package", "message" or "action", ...). */
    public final List<Map<String, String>> statParams = new CopyOnWriteArrayList<>();
    /** Directive requests as they arrived. */
    public final List<RecordedRequest> directiveRequests = new CopyOnWriteArrayList<>();
    /** Requests per route name (site, search, watch, script, image, media-get, media-head, xiami, ...). */
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /** TrackDownloader polls per video id. */
    public final Map<String, Integer> polls = new ConcurrentHashMap<>();
    /** Notable decisions (rejected tokens, unknown videos, 302s), one short line each. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** ScrobbleRequest result ids and tokens issued, TrackDownloader jobs by token. */
    public final Map<String, Entry> resultIds = new ConcurrentHashMap<>();
    public final Map<String, Entry> converterTokens = new ConcurrentHashMap<>();
    public final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private int serial;
    /** MockWebServer logs every request at INFO; kept here so the level holds. */
    private static final java.util.logging.Logger QUIET = java.util.logging.Logger.getLogger(MockWebServer.class.getName());

    private StubServer() {
        Gson gson = new Gson();
        catalogue = Collections.unmodifiableList(gson.fromJson(read("catalogue.json"), Catalogue.class).tracks);
        Map<String, List<String>> d = new LinkedHashMap<>();
        JsonObject o = gson.fromJson(read("directives.json"), JsonObject.class);
        for (String k : o.keySet()) {
            if (!o.get(k).isJsonArray()) continue;
            List<String> lines = new ArrayList<>();
            o.getAsJsonArray(k).forEach(e -> lines.add(e.getAsString()));
            d.put(k, lines);
        }
        directives = new java.util.concurrent.ConcurrentHashMap<>(d);
    }

    private static String read(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("stubserver/" + name + " is not on the class path");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- public API -------------------------------------------------------------------------

    /** Starts a server on 127.0.0.1 on a free port. */
    public static StubServer start() {
        QUIET.setLevel(java.util.logging.Level.WARNING);
        StubServer s = new StubServer();
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return s.answer(request);
            }
        });
        try {
            s.server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return s;
    }

    /** "http://127.0.0.1:PORT/". */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /**
     * Points the app's settings here: every payalnik.* URL, and the JVM's HTTP proxy so that the
     * literal host api.xiami.com arrives here too. http.nonProxyHosts is left alone: its default
     * (localhost|127.*|[::1]) sends the 127.0.0.1 URLs direct; requests that come through the
     * proxy anyway are answered the same way.
     */
    public void pointSettings() {
        String u = url();
        System.setProperty("payalnik.base.url", u);
        // siteUrl + the search token must make a URL, and siteUrl is a REST base: so it keeps the
        // slash, and the links in the pages carry none.
        System.setProperty("payalnik.site.url", u);
        System.setProperty("payalnik.jamendo.url", u + "jamendo/");
        System.setProperty("payalnik.jamendo.client", "stubclient");
        System.setProperty("payalnik.stats.url", u + "stats");
        System.setProperty("payalnik.directives.url", u + "directives");
        System.setProperty("payalnik.converter.url", u);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    public void shutdown() {
        if (String.valueOf(server.getPort()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    public Entry byId(String id) {
        for (Entry e : catalogue) if (e.id.equals(id)) return e;
        return null;
    }

    public Entry byVideo(String video) {
        for (Entry e : catalogue) if (e.video.equals(video)) return e;
        return null;
    }

    /** The media file of an entry: HEAD gives its size, GET its bytes. */
    public String mediaUrl(Entry e) {
        return url() + "media/" + e.id + ".mp3";
    }


    public int hits(String route) {
        return hits.getOrDefault(route, 0);
    }

    // ---- dispatch ---------------------------------------------------------------------------

    synchronized MockResponse answer(RecordedRequest r) {
        MockResponse response = route(r);
        if (!"HEAD".equals(r.getMethod())) return response;
        // a HEAD answer keeps the status and headers (Content-Length included) but sends no body
        return new MockResponse().setStatus(response.getStatus()).setHeaders(response.getHeaders());
    }

    private MockResponse route(RecordedRequest r) {
        // The request line tells a proxied request ("POST http://api.xiami.com/web?... HTTP/1.1")
        // from a direct one; MockWebServer's own path drops absolute targets.
        String[] line = r.getRequestLine().split(" ");
        String target = line.length > 1 ? line[1] : "/";
        String host = r.getHeader("Host");
        if (target.startsWith("http://")) {
            int slash = target.indexOf('/', 7);
            host = target.substring(7, slash < 0 ? target.length() : slash);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String p = target.replaceFirst("^/+", "");
        String method = r.getMethod();
        String body = r.getBodySize() > 0 ? r.getBody().clone().readUtf8() : "";
        try {
            if (host.equals(XIAMI_HOST)) return count("xiami", xiami(p, body));
            if (!host.equals("127.0.0.1") && !host.equals("localhost")) {
                events.add("unknown host " + host);
                return count("unknown-host", text(404, "no such host here: " + host));
            }
            if (p.isEmpty()) return count("site", html(200, "<!DOCTYPE html><html><body><p>stub video site</p></body></html>"));
            if (p.startsWith(SEARCH)) return count("search", searchPage(p.substring(SEARCH.length())));
            if (p.startsWith(WATCH)) return count("watch", watchPage(cut(p.substring(WATCH.length()))));
            if (p.startsWith("s/")) return count("script", script(p));
            if (p.startsWith("vi/") || p.startsWith("img/")) return count("image", image());
            if (p.startsWith("media/")) return media(method, cut(p.substring(6)).replaceFirst("\\.mp3$", ""));
            if (p.startsWith("jamendo/tracks")) return count("jamendo", jamendo(p));
            if (p.startsWith("stats")) return count("stats", stats(r, p, body));
            if (p.startsWith("directives")) return count("directives", directives(r));
            if (p.startsWith(SR_FULL)) return count("converter-search", scrobble(form(body)));
            if (p.startsWith(SR_FORM)) return count("converter-form", scrobbleForm(p.substring(SR_FORM.length()), form(body)));
            if (p.startsWith(TD_START)) return count("job-start", jobStart(body));
            if (p.startsWith(TD_JOB)) return count("job-" + method.toLowerCase(Locale.ROOT), job(method, p.substring(TD_JOB.length())));
            return count("not-found", text(404, "nothing at /" + p));
        } catch (RuntimeException e) {
            events.add("error " + e);
            return text(500, "stub error: " + e);
        }
    }

    private MockResponse count(String route, MockResponse response) {
        hits.merge(route, 1, Integer::sum);
        return response;
    }

    // ---- video site ---------------------------------------------------------------------------

    /**
     * The result page in the markup YTS.parseResults reads: per track a thumb (src for a fresh
     * track, data-thumb holding the JPG token), the duration as true">m:ss<, the link holding the
     * watch token, then the title attribute; a badge after a dropped track; the next page after
     * </ol>.
     */
    private MockResponse searchPage(String rest) {
        int page = 1;
        int k = rest.lastIndexOf("&page=");
        if (k >= 0) {
            page = Math.max(1, toInt(rest.substring(k + 6), 1));
            rest = rest.substring(0, k);
        }
        String q = decode(rest);
        if (q.equalsIgnoreCase("httperror")) return text(500, "stub site error");
        List<Entry> found = new ArrayList<>();
        for (Entry e : catalogue) if (e.matches(q, false)) found.add(e);
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>")
                .append("<div id=\"content\"><ol id=\"item-section-").append(page).append("\" class=\"item-section\">");
        int from = (page - 1) * PAGE;
        for (int i = from; i < Math.min(found.size(), from + PAGE); i++) {
            Entry e = found.get(i);
            String thumb = url() + "vi/" + e.video + "/" + THUMB_SIZE + JPG;
            String link = (e.ad ? "pagead?ad_type=1&adurl=" : "") + WATCH + e.video;
            h.append("<li><img src=\"").append(thumb).append("\" data-thumb=\"").append(thumb).append("\">")
                    .append("<span aria-hidden=\"true\">").append(e.duration).append("</span>")
                    .append("<a href=\"").append(link).append("\" title=\"").append(esc(e.artist + " - " + e.title)).append("\">")
                    .append(esc(e.title)).append("</a>");
            if (e.badge) h.append("<span class=\"standalone-ypc-badge-renderer-label\">Premium</span>");
            h.append("</li>");
        }
        h.append("</ol>");
        if (found.size() > from + PAGE) {
            h.append("<div class=\"pager\" data-redirect-url=\"/results\"><a href=\"").append(SEARCH)
                    .append(enc(q)).append("&page=").append(page + 1).append("\">Next</a></div>");
        }
        return html(200, h.append("</div></body></html>").toString());
    }

    /** The watch page names base.js, desktop_polymer.js and desktop_polymer.html. */
    private MockResponse watchPage(String video) {
        Entry e = byVideo(video);
        if (e == null || e.blocked) {
            events.add("watch page refused for " + video);
            return html(e == null ? 404 : 403, "<html><body>video unavailable</body></html>");
        }
        return html(200, "<!DOCTYPE html><html><head><title>" + esc(e.title) + "</title>"
                + "<script src=\"/s/base.js\"></script><script src=\"/s/desktop_polymer.js\"></script>"
                + "<link rel=\"import\" href=\"/s/desktop_polymer.html\"></head><body data-video=\"" + e.video + "\">"
                + "<div id=\"player\" data-stream=\"" + mediaUrl(e) + "\"></div>"
                + "<script>stubPlayer.start('" + e.video + "', function (link) { console.log('" + CONSOLE_LINK
                + "' + link); });</script></body></html>");
    }

    private MockResponse script(String p) {
        if (p.endsWith("base.js")) {
            return new MockResponse().setHeader("Content-Type", "application/javascript")
                    .setBody("var stubPlayer = { start: function (id, report) {"
                            + " report(document.getElementById('player').getAttribute('data-stream')); } };\n");
        }
        if (p.endsWith("desktop_polymer.js")) {
            return new MockResponse().setHeader("Content-Type", "application/javascript").setBody("window.polymerReady = true;\n");
        }
        if (p.endsWith("desktop_polymer.html")) return html(200, "<dom-module id=\"stub-polymer\"></dom-module>\n");
        return text(404, "no script " + p);
    }

    private MockResponse image() {
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9};
        return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(jpeg));
    }

    // ---- media --------------------------------------------------------------------------------

    /** GET gives the entry's bytes (its id repeated), HEAD the same headers (answer() drops the body). */
    private MockResponse media(String method, String id) {
        Entry e = byId(id);
        String route = method.equals("HEAD") ? "media-head" : "media-get";
        if (e == null) return count(route, text(404, "no media " + id));
        if (e.blocked) return count(route, text(403, "forbidden"));
        byte[] unit = (e.id + ":").getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[e.size];
        for (int i = 0; i < data.length; i++) data[i] = unit[i % unit.length];
        return count(route, new MockResponse().setHeader("Content-Type", "audio/mpeg").setBody(new Buffer().write(data)));
    }

    // ---- Xiami --------------------------------------------------------------------------------

    private MockResponse xiami(String p, String body) {
        if (!p.startsWith("web")) return text(404, "no xiami path " + p);
        Map<String, String> params = form(body);
        HttpUrl u = HttpUrl.parse("http://" + XIAMI_HOST + "/" + p);
        for (String n : u.queryParameterNames()) params.put(n, u.queryParameter(n));
        if (!"search/songs".equals(params.get("r"))) return json(400, "{\"error\":\"unknown r\"}");
        String q = params.getOrDefault("key", "");
        if (q.equalsIgnoreCase("httperror")) return json(500, "{\"error\":\"stub failure\"}");
        if (q.equalsIgnoreCase("nodata")) return json(200, "{}");
        int page = Math.max(1, toInt(params.get("page"), 1));
        JsonArray songs = new JsonArray();
        List<Entry> found = new ArrayList<>();
        for (Entry e : catalogue) if (e.matches(q, false)) found.add(e);
        for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) {
            Entry e = found.get(i);
            JsonObject s = new JsonObject();
            s.addProperty("song_id", e.id);
            s.addProperty("song_name", e.title);
            s.addProperty("artist_name", e.artist);
            s.addProperty("logo", url() + "img/" + e.id + ".jpg");
            s.addProperty("listen_file", e.blocked ? "" : mediaUrl(e));
            songs.add(s);
        }
        JsonObject data = new JsonObject();
        data.add("songs", songs);
        JsonObject out = new JsonObject();
        out.add("data", data);
        return json(200, out.toString());
    }

    // ---- Jamendo ------------------------------------------------------------------------------

    private MockResponse jamendo(String p) {
        // The client_id query parameter that pointSettings configures is never read here, whereas
        // the Jamendo API refuses a request without a valid client_id, so any client id, or none,
        // gets results in this server.
        HttpUrl u = HttpUrl.parse(url() + p);
        String search = u.queryParameter("search"), tag = u.queryParameter("tags");
        if ("httperror".equalsIgnoreCase(search)) return json(500, "{\"headers\":{\"status\":\"failed\"}}");
        int limit = Math.max(1, toInt(u.queryParameter("limit"), 20));
        int offset = Math.max(0, toInt(u.queryParameter("offset"), 0));
        List<Entry> found = new ArrayList<>();
        for (Entry e : catalogue) {
            if (tag != null ? e.tags.contains(tag.toLowerCase(Locale.ROOT)) : e.matches(search, true)) found.add(e);
        }
        JsonArray results = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            Entry e = found.get(i);
            JsonObject t = new JsonObject();
            t.addProperty("id", e.id);
            t.addProperty("name", e.title);
            t.addProperty("artist_name", e.artist);
            if (!e.album.isEmpty()) t.addProperty("album_name", e.album);
            t.addProperty("audio", e.blocked ? "" : mediaUrl(e));
            t.addProperty("image", url() + "img/" + e.id + ".jpg");
            t.addProperty("duration", e.seconds());
            results.add(t);
        }
        JsonObject headers = new JsonObject();
        headers.addProperty("status", "success");
        headers.addProperty("results_count", results.size());
        JsonObject out = new JsonObject();
        out.add("headers", headers);
        out.add("results", results);
        return json(200, out.toString());
    }

    // ---- stats, directives --------------------------------------------------------------------

    private MockResponse stats(RecordedRequest r, String p, String body) {
        Map<String, String> params = form(body);
        int k = p.indexOf('?');
        if (k >= 0) params.putAll(form(p.substring(k + 1)));
        stats.add(r);
        statParams.add(params);
        return text(200, "ok");
    }

    private MockResponse directives(RecordedRequest r) {
        directiveRequests.add(r);
        if (!"POST".equals(r.getMethod())) return text(405, "POST only");
        for (String h : new String[]{"X-Lang", "X-Package", "android", "X-Version"}) {
            if (r.getHeader(h) == null) return text(400, "missing header " + h);
        }
        String user = r.getHeader("X-User");
        List<String> lines = directives.get(user == null ? "default" : user);
        if (lines == null) lines = directives.get("default");
        return text(200, String.join("\n", lines) + (lines.isEmpty() ? "" : "\n"));
    }

    // ---- converter (ScrobbleRequest) ----------------------------------------------------------

    /** The search (issues a result id) and the follow-up (checks it, issues the token). */
    private MockResponse scrobble(Map<String, String> f) {
        String step = f.get(SR_STEP);
        String asked = f.getOrDefault(SR_QUERY, "");
        Entry e = null;
        for (Entry c : catalogue) if (!asked.isEmpty() && asked.contains(c.video)) e = c;
        if (SR_STEP_SEARCH.equals(step)) {
            if (e == null) {
                events.add("converter search: unknown video " + asked);
                return srReply("", "notfound", "", null, SR_NO_TOKEN, "no such video");
            }
            String rid = "r" + (++serial);
            resultIds.put(rid, e);
            return srReply(rid, "found", CONVERTER, e, SR_NO_TOKEN, "search done");
        }
        if (SR_STEP_CONVERT.equals(step)) {
            String rid = f.getOrDefault(SR_RESULT_ID, "");
            Entry issued = resultIds.get(rid);
            boolean serverOk = CONVERTER.equals(f.get(SR_SERVER))
                    && CONVERTER.replace("\\", "").equals(f.get(SR_SERVER_URL));
            if (issued == null || issued != e || !serverOk) {
                events.add("converter follow-up rejected: result id '" + rid + "' video '" + asked + "' server ok " + serverOk);
                return srReply(rid, "notfound", "", null, "", "nothing to convert");
            }
            String token = "k" + Integer.toHexString(0x5a000 + (++serial));
            if (issued.blocked) {
                events.add("converter follow-up: " + issued.video + " cannot be converted");
                return srReply(rid, FAILED, CONVERTER, issued, token, "video " + SR_GONE);
            }
            converterTokens.put(token, issued);
            return srReply(rid, "converted", CONVERTER, issued, token, "ready");
        }
        return text(400, "unknown step");
    }

    /**
     * A reply that ScrobbleRequest.parseResponse splits into 18 slots: 0 result id, 1 status,
     * 2 server, 4 title, 8 token, 17 details.
     */
    private MockResponse srReply(String rid, String status, String server, Entry e, String token, String details) {
        String[] keys = {"vid", "status", "server", "duration", "title", "author", "thumb", "size", "token",
                "format", "quality", "progress", "queue", "ext", "lang", "expires", "note", "details"};
        String[] vals = {rid, status, server, e == null ? "" : e.duration, e == null ? "" : e.artist + " - " + e.title,
                e == null ? "" : e.artist, e == null ? "" : url() + "img/" + e.id + ".jpg", e == null ? "" : String.valueOf(e.size),
                token, "mp3", "128", e == null ? "0" : "100", "0", "mp3", "en", "3600", "stub", details};
        List<String> pieces = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) pieces.add(SR_QUOTE + keys[i] + SR_QUOTE + ":" + SR_QUOTE + vals[i] + SR_QUOTE);
        return text(200, "cb({" + SR_CUT + String.join(SR_SEP, pieces) + "})\n");
    }

    /** The form post: the token in the body (primary) or in the path (the other server). */
    private MockResponse scrobbleForm(String rest, Map<String, String> f) {
        boolean inPath = rest.startsWith(SR_URL_TOKEN);
        String token = inPath ? cut(rest.substring(SR_URL_TOKEN.length())) : f.getOrDefault(SR_BODY_TOKEN, "");
        Entry e = converterTokens.get(token);
        if (e == null) {
            events.add("converter form: token '" + token + "' was not issued");
            return html(403, "<html><body>invalid or expired token</body></html>");
        }
        if (e.redirect && !inPath) {
            events.add("converter form: 302 for " + e.video + " on the primary server");
            return new MockResponse().setResponseCode(302).setBody("moved to the other server");
        }
        return html(200, "<html><body><h1>" + esc(e.artist + " - " + e.title) + "</h1>\n"
                + "<a class=\"btn download-button\" href=\"" + mediaUrl(e) + "\">Download</a>\n</body></html>");
    }

    // ---- converter (TrackDownloader) ----------------------------------------------------------

    private MockResponse jobStart(String body) {
        if (!body.startsWith(TD_HEAD) || !body.endsWith(TD_TAIL) || body.length() < TD_HEAD.length() + TD_TAIL.length()) {
            return json(400, "{\"error\":\"malformed request\"}");
        }
        String video = body.substring(TD_HEAD.length(), body.length() - TD_TAIL.length());
        Entry e = byVideo(video);
        if (e == null) {
            events.add("job start: unknown video " + video);
            return json(404, "{\"error\":\"unknown video\"}");
        }
        String token = "j" + Integer.toHexString(0x7b000 + (++serial));
        jobs.put(token, new Job(e));
        return json(200, wrap(TD_TOKEN, token).toString());
    }

    private MockResponse job(String method, String token) {
        Job j = jobs.get(token);
        if (j == null) {
            events.add("job: token '" + token + "' was not issued");
            return json(403, "{\"error\":\"unknown token\"}");
        }
        if (method.equals("POST")) {
            j.started = true;
            return json(200, wrap(TD_STATUS, "started").toString());
        }
        JsonArray links = new JsonArray();
        String status;
        if (!j.started) {
            status = "waiting";
        } else {
            j.polls++;
            polls.merge(j.entry.video, 1, Integer::sum);
            if (j.entry.status.equals("failed")) {
                status = FAILED;
            } else if (j.entry.status.equals("ready") && j.polls >= j.entry.polls) {
                status = "finished";
                JsonObject link = new JsonObject();
                link.addProperty(TD_LINK, mediaUrl(j.entry));
                links.add(link);
            } else {
                status = "processing";
            }
        }
        JsonObject out = wrap(TD_STATUS, status);
        out.getAsJsonObject(TD_ACCEPT).add(TD_LINKS, links);
        return json(200, out.toString());
    }

    private static JsonObject wrap(String key, String value) {
        JsonObject inner = new JsonObject();
        inner.addProperty(key, value);
        JsonObject out = new JsonObject();
        out.add(TD_ACCEPT, inner);
        return out;
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static MockResponse text(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body);
    }

    private static MockResponse html(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/html; charset=utf-8").setBody(body);
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    /** "a=1&b=2" to a map, names and values URL-decoded once. */
    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int k = pair.indexOf('=');
            String n = decode(k < 0 ? pair : pair.substring(0, k));
            if (!m.containsKey(n)) m.put(n, k < 0 ? "" : decode(pair.substring(k + 1)));
        }
        return m;
    }

    /** The part before any '?', '&' or '#'. */
    private static String cut(String s) {
        return s.split("[?&#]", 2)[0];
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
