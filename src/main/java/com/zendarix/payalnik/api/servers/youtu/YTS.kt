/*
 * Runs a search against a configured site and turns the returned page into Track objects, then
 * finds a playable stream for a chosen track by trying a series of helper backends. startSearch
 * stores the cleaned query and a request type. loadTracks first fetches the site root, then
 * fetches either a search URL or the continuation URL left in pendingUrl by an earlier parse, and
 * passes the raw response bytes to parseResults. parseResults matches fixed byte sequences one
 * byte at a time to build tracks, and it can store the next page's URL in the shared pendingUrl,
 * so a continuation request only works after a parse has saved one. resolveStream takes a backend
 * order and per-backend timestamps from WebPreferences, skips backends that are still cooling
 * down, and sends the diagnostic text it collects through StatsSender.
 */
package com.zendarix.payalnik.api.servers.youtu

import app.AppConfig
import app.servers.BaseSearchProvider
import app.net.client.HttpService
import app.net.client.RandomUserAgent
import app.net.client.ScrobbleRequest
import app.net.client.StreamResolver
import app.net.client.TrackDownloader
import app.net.client.WebTrackResolver
import app.net.client.YtHelperBase
import app.net.client.YtStreamResolver
import app.service.WebPreferences
import app.analytics.upload.StatsSender
import app.model.Track
import android.text.Html
import android.util.Log
import com.zendarix.payalnik.MyApp
import com.zendarix.payalnik.util.strings.ConfigProvider
import com.zendarix.payalnik.R
import retrofit2.Response
import okhttp3.ResponseBody
import java.io.IOException
import java.io.InputStream
import java.net.SocketTimeoutException
import java.util.Arrays
import java.util.Random

/**
 * Search provider built on BaseSearchProvider. Each instance has its own current backend, its own
 * ad counter and one ResponseCodes object, whose strings are decoded once when the provider is
 * constructed.
 */
class YTS : BaseSearchProvider() {

    companion object {
        /**
         * Shared by every YTS instance because it lives in the companion object. parseResults
         * writes it when it finds the continuation marker, and loadTracks reads it for request
         * type 11. Nothing in this class clears it, so a continuation request reuses the last
         * stored value until another parse replaces it.
         */
        var pendingUrl: String? = null
    }

    /**
     * Reassigned on each pass of the backend loop in resolveStream. cancel() forwards to whichever
     * backend was assigned last, which may be one that has already finished.
     */
    var currentBackend: YtHelperBase? = null
    /**
     * Set back to zero at the start of every parseResults call. It counts links that contain
     * AppConfig.adMarker, and the total is reported once at the end of that parse.
     */
    var adCount: Int = 0
    /**
     * Created together with the provider because ResponseCodes is an inner class. The same
     * instance is passed to every backend constructor and compared against their result strings.
     */
    val codes = ResponseCodes()

    /**
     * A non-null string is cleaned and stored with the caller's mode. Null means "continue": the
     * request type becomes 11 and the stored query is not touched, so getQuery still returns the
     * previous search text.
     */
    override fun startSearch(str: String?, mode: Int) {
        if (str != null) {
            val query = cleanQuery(str)
            setRequestType(mode)
            setQuery(query)
        } else {
            // Type 11 makes loadTracks take its URL from pendingUrl instead of building a search
            // URL.
            setRequestType(11)
        }
    }
    override fun getBaseUrl(): String {
        // The site URL serves as the base URL, as the root-page request, and as the prefix for the
        // search URL, links and pendingUrl.
        return AppConfig.getInstance().siteUrl
    }

    /**
     * Adds the configured scheme or site prefix to links that lack the configured prefix
     */
    fun normalizeUrl(url: String): String {
        // Links that already start with httpPrefix are returned unchanged. Otherwise a link
        // starting with one configured prefix gets the scheme and a colon in front of it, a link
        // starting with pathPrefix gets the site URL in front of it, and any other link passes
        // through as it is.
        var myUrl = url
        if (!myUrl.startsWith(AppConfig.getInstance().httpPrefix)) {
            if(myUrl.startsWith(ConfigProvider.getInstance().decode("F1RELkGUOl0ZytUNVZVGINFRWhlUKxkEd4QWLpFWE4gHO0AV"))){
                myUrl = AppConfig.getInstance().scheme + ":" + myUrl
            }else if( myUrl.startsWith(AppConfig.getInstance().pathPrefix) ){
                // The site URL and the path are joined with no separator in between, so siteUrl
                // and pathPrefix have to agree on the slash that joins them.
                myUrl = AppConfig.getInstance().siteUrl + myUrl
            }
        }
        return myUrl
    }


    /**
     * Replaces one configured pattern in the link with another
     */
    fun rewriteLink(url: String): String {
        var newUrl = url
        // The configured pattern goes through toRegex, so any regex metacharacters in it act as
        // syntax, not as literal text. The replacement is also handled by Regex.replace, so a
        // dollar sign in it is read as a group reference.
        if (newUrl.contains(ConfigProvider.getInstance().decode("H5UQZxjXAJUZ2NxMVB1TeMFRWRVVKxUEdgFXLBlXTJlGf1FA"))) {
            newUrl = newUrl.replace(ConfigProvider.getInstance().decode("H5UQZxjXAJUZ2NxMVB1TeMFRWRVVKxUEdgFXLBlXTJlGf1FA").toRegex(), ConfigProvider.getInstance().decode("WsxEIkGAUAkZiMhNVd1TPpARc9AAKxUQIhlWLFVWVtFSLwQV"))
        }
        return newUrl
    }

    /** Decodes the HTML entities of a title, such as &amp;amp; */
    fun decodeEntities(text: String): String = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString()

    /**
     * seconds in parseResults starts at this value, and only a larger value sets a duration. A
     * time text that is unparsed, longer than two parts or 20 minutes or more therefore marks the
     * track as skipped.
     */
    val minDuration = -2
    /**
     * Set when the minutes or seconds part is not a number. Because -1 is greater than -2, such a
     * track gets durationMs of -1000. The link step later requires durationMs > 0, so it still
     * ends up flagged skip.
     */
    val invalidDuration = -1

    /**
     * The base provider's cancel runs first and then the active backend is cancelled, so both a
     * running search call and a running stream fetch are stopped.
     */
    override fun cancel() {
        super.cancel()
        currentBackend?.cancel()
    }

    override fun getApiClass(): Class<*> {
        // loadTracks casts getApi() to HttpService, so this value and that cast have to stay in
        // step.
        return HttpService::class.java
    }

    override fun needsAuth() = false

    override fun getServerId(): Int {
        // This id is stamped into every Track that parseResults creates.
        return 4
    }

    /**
     * Makes two blocking requests in a row and returns the tracks parsed from the second one.
     * Every failure path returns the list in whatever state it is at that point, often empty, and
     * some paths call onError first. The results come from the list filled by parseResults, not
     * from its Boolean return value.
     */
    override fun loadTracks(): ArrayList<Track> {
        val tracks = ArrayList<Track>()
        // Nine configured user-agent strings. One is chosen per call and used for both requests.
        val userAgentsForYT = arrayOf(
                ConfigProvider.getInstance().decode("G10FIkDUOh0N1FENVFlSfMFRYplAKxUSe0gDLFlVAgwGf5lB"),
                ConfigProvider.getInstance().decode("A5UEIgWUEdhYyB0YVZVGKpARYhwBKxkRbw1VL51DS1wFbpVB"),
                ConfigProvider.getInstance().decode("H1hQKszBTQUNiYhbVNVGbMFRL4wAKx0EXgVXLhFCZ5lFP8lB"),
                ConfigProvider.getInstance().decode("VkBEIMmXQQUZlIENVdVGIpARX5FWKxUQZkFXLx1CYx1FYtgA"),
                ConfigProvider.getInstance().decode("SshQdpWBTYka5FEYVZ1SYoARdtlAKxkQaglWLllCZ1gFaxwU"),
                ConfigProvider.getInstance().decode("H5xRIwDUXEkM3RhNVRFSekARI8FBKx0QZolVLhAXH81HZxAU"),
                ConfigProvider.getInstance().decode("O5BTI02UTABMlsEZV1FHWkARcl1AKx0EZogCLFFCFglFOsQB"),
                ConfigProvider.getInstance().decode("V0UQRxzUFRxY3dhZVxlSPpARX5VBKx0EMtVWLhVXAglFf1lW"),
                ConfigProvider.getInstance().decode("PxEEc92VFV0NlMxMVNwGfIFRM8QUKxESYkADLxQXRtFHJsVB")
        )
        // nextInt(size) returns 0 to size-1, here 0 to 8, so every entry can be picked and the
        // index can never go out of bounds.
        val userAgent = userAgentsForYT[Random().nextInt(userAgentsForYT.size)]

        try {
            // The root page is fetched and its body is never read. Any exception here reports an
            // error and returns the empty list, so the search request is only made after this call
            // has completed. Its HTTP status is not checked.
            val api = getApi() as HttpService
            val call = api.fetchPage(userAgent, AppConfig.getInstance().siteUrl)
            setCall(call)
            getCall()?.execute()
        } catch (e: Exception) {
            e.printStackTrace()
            onError(ConfigProvider.getInstance().decode("GpEEK4GACRkNgUkbVB1HbMFRZ1FUKxkFIxFWL1gCCI1Sd1lV"))
            return tracks
        } finally {
            // Runs whether or not the call succeeded, and always before the second call replaces
            // it through setCall.
            getCall()?.cancel()
        }


        var url: String
        val mode = getRequestType()

        // mode 11 continues from the URL found while parsing the previous page
        if (mode == 11) {
            // With no stored continuation URL, the method returns no results and no error.
            url = pendingUrl ?: return tracks
            // The value stored by parseResults begins with siteUrl, so this check only passes when
            // siteUrl itself starts with httpPrefix.
            if (!url.startsWith(AppConfig.getInstance().httpPrefix)) {
                return tracks
            }
        } else {
            // The query is appended exactly as getQuery returns it. This method does no further
            // encoding.
            url = AppConfig.getInstance().siteUrl + codes.searchPath + getQuery()
        }

        val call = (getApi() as HttpService).fetchPage(
                userAgent, url)

        // Perform request
        setCall(call)
        val response = try {
            // If getCall() returns null, the cast of null to a non-null Response throws. The
            // general catch below handles that and reports its message.
            getCall()?.execute() as Response<ResponseBody>
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            onError(codes.timeoutMessage)
            return tracks
        } catch (e: Exception) {
            e.printStackTrace()
            onError(e.message)
            return tracks
        }

        // A non-2xx response returns the empty list without calling onError. A body of null skips
        // parsing in the same way.
        if (response.isSuccessful) {
            val stream = response.body()?.byteStream()
            stream?.let { inputStream ->
                try {
                    parseResults(inputStream, tracks)
                } catch (e: Exception) {
                    // An exception while parsing is reported only when nothing was added yet.
                    // Tracks collected before the failure are returned quietly.
                    if (tracks.size == 0) {
                        onError(e.message)
                    }
                }
            }
        }

        return tracks
    }

    /**
     * Parses search results from link text
     *
     * @throws IOException if can't read an input stream
     */
    @Throws(IOException::class)
    fun parseResults(inputStream: InputStream, out: ArrayList<Track>): Boolean {
        // The first byte is read only to see whether the stream is non-empty; it is never compared
        // against any sequence. The loop condition ch > 0 stops the scan at end of stream and also
        // at a zero byte.
        var ch = inputStream.read()
        // Counts bytes read in the outer loop since the last matched section start. The count goes
        // back to zero after each section, so the limit of 919070 applies to the stretch between
        // section starts, not to the whole page.
        var bytesRead = 0
        var found = false
        var seconds: Int
        var track: Track? = null
        // This counter is never reset inside the call, so its limit of 519940 caps the total
        // number of bytes read inside all sections of one page together.
        var itemBytesRead = 0
        // Each nested chain compares successive bytes with one fixed ASCII sequence. On a mismatch
        // the byte just read stays in ch and drops to the next test at the same level, but it is
        // never retried as the first byte of the same sequence.
        adCount = 0
        while (ch > 0 && bytesRead < 919070) {
            ch = inputStream.read()
            if (ch < 0) break
            bytesRead++
            if (ch == 105) {
                ch = inputStream.read()
                if (ch == 100) {
                    ch = inputStream.read()
                    if (ch == 61) {
                        ch = inputStream.read()
                        if (ch == 34) {
                            ch = inputStream.read()
                            if (ch == 105) {
                                ch = inputStream.read()
                                if (ch == 116) {
                                    ch = inputStream.read()
                                    if (ch == 101) {
                                        ch = inputStream.read()
                                        if (ch == 109) {
                                            ch = inputStream.read()
                                            if (ch == 45) {
                                                ch = inputStream.read()
                                                if (ch == 115) {
                                                    ch = inputStream.read()
                                                    if (ch == 101) {
                                                        ch = inputStream.read()
                                                        if (ch == 99) {
                                                            ch = inputStream.read()
                                                            if (ch == 116) {
                                                                ch = inputStream.read()
                                                                if (ch == 105) {
                                                                    ch = inputStream.read()
                                                                    if (ch == 111) {
                                                                        ch = inputStream.read()
                                                                        if (ch == 110) {
                                                                            // A new section starts with no current track. A
                                                                            // track from an earlier section keeps its place in
                                                                            // out if it was already added.
                                                                            track = null
                                                                            // Inner section loop. It ends at end of stream, at a
                                                                            // zero byte, when the total section-byte cap is
                                                                            // reached, or when the continuation branch breaks
                                                                            // out. Until then it handles all the remaining page
                                                                            // content, not just one section.
                                                                            while (ch > 0 && itemBytesRead < 519940) {
                                                                                ch = inputStream.read()
                                                                                if (ch < 0) break
                                                                                itemBytesRead++
                                                                                if (ch == 60) {
                                                                                    ch = inputStream.read()
                                                                                    if (ch == 47) {
                                                                                        ch = inputStream.read()
                                                                                        if (ch == 111) {
                                                                                            ch = inputStream.read()
                                                                                            if (ch == 108) {
                                                                                                ch = inputStream.read()
                                                                                                if (ch == 62) {
                                                                                                    if (track != null && track!!.skip) {
                                                                                                    }
                                                                                                    continue
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                                // This first byte is shared by two sequences. The
                                                                                // branch below reads a quoted attribute value, and
                                                                                // the else-if branch checks for a long badge
                                                                                // sequence that removes the current track.
                                                                                if (ch == 115) {
                                                                                    ch = inputStream.read()
                                                                                    if (ch == 114) {
                                                                                        ch = inputStream.read()
                                                                                        if (ch == 99) {
                                                                                            ch = inputStream.read()
                                                                                            if (ch == 61) {
                                                                                                ch = inputStream.read()
                                                                                                if (ch == 34) {
                                                                                                    // A new track is started only when there is none yet
                                                                                                    // or the current one has no cover. This keeps one
                                                                                                    // track from being replaced by every quoted value
                                                                                                    // that matches this sequence.
                                                                                                    if (track == null || track!!.cover == null) {
                                                                                                        track = Track(getServerId())
                                                                                                        // Reads up to the next double quote and consumes
                                                                                                        // that quote. Anything longer than 251 bytes is cut
                                                                                                        // off, and the rest of the value stays in the
                                                                                                        // stream.
                                                                                                        val videoUrl = readUntil(inputStream, '"', 251)
                                                                                                        // The link is rewritten first and then normalized,
                                                                                                        // so the configured replacement is applied before
                                                                                                        // any prefix is added.
                                                                                                        track!!.cover = normalizeUrl(rewriteLink(videoUrl))
                                                                                                        // found means a cover was seen, not that a track was
                                                                                                        // added. A page whose tracks are all skipped can
                                                                                                        // still return true.
                                                                                                        found = true
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    } else if (ch == 116) {
                                                                                        ch = inputStream.read()
                                                                                        if (ch == 97) {
                                                                                            ch = inputStream.read()
                                                                                            if (ch == 110) {
                                                                                                ch = inputStream.read()
                                                                                                if (ch == 100) {
                                                                                                    ch = inputStream.read()
                                                                                                    if (ch == 97) {
                                                                                                        ch = inputStream.read()
                                                                                                        if (ch == 108) {
                                                                                                            ch = inputStream.read()
                                                                                                            if (ch == 111) {
                                                                                                                ch = inputStream.read()
                                                                                                                if (ch == 110) {
                                                                                                                    ch = inputStream.read()
                                                                                                                    if (ch == 101) {
                                                                                                                        ch = inputStream.read()
                                                                                                                        if (ch == 45) {
                                                                                                                            // The && chain stops at the first byte that does not
                                                                                                                            // match, and that byte is not kept in ch. The
                                                                                                                            // remaining expected bytes are never read, so the
                                                                                                                            // stream position depends on where the mismatch
                                                                                                                            // happened.
                                                                                                                            if (inputStream.read() == 121 && inputStream.read() == 112 && inputStream.read() == 99 && inputStream.read() == 45 && inputStream.read() == 98 && inputStream.read() == 97 && inputStream.read() == 100 && inputStream.read() == 103 && inputStream.read() == 101 && inputStream.read() == 45 && inputStream.read() == 114 && inputStream.read() == 101 && inputStream.read() == 110 && inputStream.read() == 100 && inputStream.read() == 101 && inputStream.read() == 114 && inputStream.read() == 101) {
                                                                                                                                ch = inputStream.read()
                                                                                                                                if (ch == 114) {
                                                                                                                                    // out.remove deletes the first element equal to the
                                                                                                                                    // current track. It only has an effect if the link
                                                                                                                                    // step has already added that track, so a badge that
                                                                                                                                    // appears before the track's link removes nothing
                                                                                                                                    // and the track is added later.
                                                                                                                                    track?.let { out.remove( it ) }
                                                                                                                                    continue
                                                                                                                                }
                                                                                                                            }
                                                                                                                            // Reached after the seventeen-byte chain fails at
                                                                                                                            // any point, and also after it fully matches but the
                                                                                                                            // following byte does not. In both cases a new byte
                                                                                                                            // is read here and the second badge sequence is
                                                                                                                            // tried from it.
                                                                                                                            ch = inputStream.read()
                                                                                                                            if (ch == 99) {
                                                                                                                                ch = inputStream.read()
                                                                                                                                if (ch == 111) {
                                                                                                                                    ch = inputStream.read()
                                                                                                                                    if (ch == 108) {
                                                                                                                                        ch = inputStream.read()
                                                                                                                                        if (ch == 108) {
                                                                                                                                            ch = inputStream.read()
                                                                                                                                            if (ch == 101) {
                                                                                                                                                ch = inputStream.read()
                                                                                                                                                if (ch == 99) {
                                                                                                                                                    ch = inputStream.read()
                                                                                                                                                    if (ch == 116) {
                                                                                                                                                        ch = inputStream.read()
                                                                                                                                                        if (ch == 105) {
                                                                                                                                                            ch = inputStream.read()
                                                                                                                                                            if (ch == 111) {
                                                                                                                                                                ch = inputStream.read()
                                                                                                                                                                if (ch == 110) {
                                                                                                                                                                    ch = inputStream.read()
                                                                                                                                                                    if (ch == 45) {
                                                                                                                                                                        ch = inputStream.read()
                                                                                                                                                                        if (ch == 114) {
                                                                                                                                                                            ch = inputStream.read()
                                                                                                                                                                            if (ch == 101) {
                                                                                                                                                                                ch = inputStream.read()
                                                                                                                                                                                if (ch == 100) {
                                                                                                                                                                                    ch = inputStream.read()
                                                                                                                                                                                    if (ch == 45) {
                                                                                                                                                                                        ch = inputStream.read()
                                                                                                                                                                                        if (ch == 98) {
                                                                                                                                                                                            ch = inputStream.read()
                                                                                                                                                                                            if (ch == 97) {
                                                                                                                                                                                                ch = inputStream.read()
                                                                                                                                                                                                if (ch == 100) {
                                                                                                                                                                                                    ch = inputStream.read()
                                                                                                                                                                                                    if (ch == 103) {
                                                                                                                                                                                                        ch = inputStream.read()
                                                                                                                                                                                                        if (ch == 101) {
                                                                                                                                                                                                            // Same removal as above, triggered by the second
                                                                                                                                                                                                            // badge sequence, with the same dependence on the
                                                                                                                                                                                                            // track already being in out.
                                                                                                                                                                                                            track?.let { out.remove( it ) }
                                                                                                                                                                                                        }
                                                                                                                                                                                                    }
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    // Every path through this branch continues with the
                                                                                    // next byte, whatever matched, so none of the later
                                                                                    // branches test the byte left in ch here.
                                                                                    continue
                                                                                }

                                                                                // The byte read after this one decides between the
                                                                                // duration-marker chain below and the attribute
                                                                                // chain at the next test, which checks whatever byte
                                                                                // the duration chain last read.
                                                                                if (ch == 116) {
                                                                                    ch = inputStream.read()
                                                                                    if (ch == 114) {
                                                                                        ch = inputStream.read()
                                                                                        if (ch == 117) {
                                                                                            ch = inputStream.read()
                                                                                            if (ch == 101) {
                                                                                                ch = inputStream.read()
                                                                                                if (ch == 34) {
                                                                                                    ch = inputStream.read()
                                                                                                    if (ch == 62) {
                                                                                                        // A duration is read only for a track that has a
                                                                                                        // cover and no positive duration yet, so the first
                                                                                                        // duration found for each track wins.
                                                                                                        if (track != null && track!!.cover != null && track!!.durationMs <= 0) {

                                                                                                            // minutes:seconds, accepted below 20 minutes
                                                                                                            val timeline = readUntil(inputStream, '<', 13)

                                                                                                            seconds = minDuration
                                                                                                            // Splits on ":" when the text contains one, and
                                                                                                            // otherwise on a configured regex. dropLastWhile
                                                                                                            // removes trailing empty parts before they are
                                                                                                            // counted.
                                                                                                            val split = timeline.split((if (timeline.contains(":")) ":" else ConfigProvider.getInstance().decode("AtETc5WVGhkZxNxYV1lSXoARXpFUKxUEdolCLtlXFkFTYtVU")).toRegex(), 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                                                                            // Exactly two parts are accepted. "3:45" gives 3
                                                                                                            // minutes, which is below 20, so 3*60+45 = 225
                                                                                                            // seconds and durationMs 225000. "25:10" leaves
                                                                                                            // seconds at -2 and marks the track skip, and so
                                                                                                            // does "1:02:03", which has three parts. A single
                                                                                                            // part such as "45" also leaves -2.
                                                                                                            if (split.size < 3 && split.size > 1) {
                                                                                                                try {
                                                                                                                    var i = split[0]
                                                                                                                            .toInt()
                                                                                                                    if (i < 20) {
                                                                                                                        i *= 60
                                                                                                                        seconds = i + split[1]
                                                                                                                                .toInt()
                                                                                                                    }
                                                                                                                } catch (e: Exception) {
                                                                                                                    e.printStackTrace()
                                                                                                                    seconds = invalidDuration
                                                                                                                }

                                                                                                            }

                                                                                                            if (seconds > minDuration)
                                                                                                                // The multiplication is done in Int before toLong.
                                                                                                                // With minutes capped below 20 the product stays far
                                                                                                                // below the Int range.
                                                                                                                track!!.durationMs = (seconds * 1000).toLong()
                                                                                                            else
                                                                                                                track!!.skip = true
                                                                                                        }
                                                                                                        // After a full duration-marker match the loop
                                                                                                        // continues, whether or not the track took the
                                                                                                        // value.
                                                                                                        continue
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    // Tests the byte left over from the duration chain.
                                                                                    // A full match reads a quoted value of up to 111
                                                                                    // bytes.
                                                                                    if (ch == 105) {
                                                                                        ch = inputStream.read()
                                                                                        if (ch == 116) {
                                                                                            ch = inputStream.read()
                                                                                            if (ch == 108) {
                                                                                                ch = inputStream.read()
                                                                                                if (ch == 101) {
                                                                                                    ch = inputStream.read()
                                                                                                    if (ch == 61) {
                                                                                                        ch = inputStream.read()
                                                                                                        if (ch == 34) {
                                                                                                            // The value is taken only for a track that already
                                                                                                            // has a url and whose artist is still the literal
                                                                                                            // "<unknown>". So only the first such attribute
                                                                                                            // after the link is used.
                                                                                                            if (track != null && track!!.url != null
                                                                                                                    && track!!.artist == "<unknown>") {
                                                                                                                // Entities are decoded after the read, so the
                                                                                                                // 111-byte limit applies to the encoded text.
                                                                                                                track!!.artist = decodeEntities(readUntil(inputStream, '"', 111))
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    continue
                                                                                }

                                                                                // Link branch. This is the only place where tracks
                                                                                // are added to out.
                                                                                if (ch == 104) {
                                                                                    ch = inputStream.read()
                                                                                    if (ch == 114) {
                                                                                        ch = inputStream.read()
                                                                                        if (ch == 101) {
                                                                                            ch = inputStream.read()
                                                                                            if (ch == 102) {
                                                                                                ch = inputStream.read()
                                                                                                if (ch == 61) {
                                                                                                    ch = inputStream.read()
                                                                                                    if (ch == 34) {
                                                                                                        // Only a track that has a cover and no url yet can
                                                                                                        // take a link. So each track takes at most one link,
                                                                                                        // and links that appear before any cover are
                                                                                                        // ignored.
                                                                                                        if (track == null || track!!.cover == null || track!!.url != null) continue
                                                                                                        // The quoted value, cut off at 112 bytes, is
                                                                                                        // appended straight to siteUrl. The track also
                                                                                                        // counts as having a url for the title step, even if
                                                                                                        // it is skipped below.
                                                                                                        track!!.url = AppConfig.getInstance().siteUrl + readUntil(inputStream, '"', 112)
                                                                                                        // Two conditions must both hold: the link must not
                                                                                                        // contain one configured string, and the track must
                                                                                                        // have a positive duration. Otherwise the track is
                                                                                                        // marked skip and keeps its url, so later links are
                                                                                                        // ignored for it.
                                                                                                        if (!track!!.url!!.contains(ConfigProvider.getInstance().decode("AlkFY5GUFBRMyBUNVRAHZoARa9wAKxkFK1gVL1lWUllSe1lA"))
                                                                                                                && track!!.durationMs > 0) {
                                                                                                            // Clearing the url allows the next link in the
                                                                                                            // section to be tried for the same track, because
                                                                                                            // the check above lets a track with no url take a
                                                                                                            // link.
                                                                                                            if (track!!.url!!.contains(AppConfig.getInstance().skipMarker)) {
                                                                                                                track!!.url = null
                                                                                                            } else if (track!!.url!!.contains(ConfigProvider.getInstance().decode("G1hQbt2UXQRNnQRYVNVTZkARPoVUKxUFYkgCL1wWEgVTIw1V"))) {
                                                                                                                // Ad links are counted and marked skip, but they
                                                                                                                // still reach out.add below. Skip only marks the
                                                                                                                // track.
                                                                                                                if (track!!.url!!.contains(AppConfig.getInstance().adMarker)) {
                                                                                                                    // counted and flagged, but still added below
                                                                                                                    adCount++
                                                                                                                    track!!.skip = true
                                                                                                                }

                                                                                                                // split returns the text between the first and
                                                                                                                // second occurrence of the configured separator, or
                                                                                                                // everything after the first when there is only one.
                                                                                                                // The else-if above guarantees that element 1
                                                                                                                // exists.
                                                                                                                val videoId = track!!.url!!.split(ConfigProvider.getInstance().decode("G1hQbt2UXQRNnQRYVNVTZkARPoVUKxUFYkgCL1wWEgVTIw1V"))[1]
                                                                                                                // Stores the extracted id under Track.PATH. Each
                                                                                                                // track added here gets priority 5.
                                                                                                                track!!.setValue(Track.PATH, videoId)
                                                                                                                track!!.priority = 5
                                                                                                                // The track is in out from this point, so a badge
                                                                                                                // sequence found later in the section can still
                                                                                                                // remove it.
                                                                                                                out.add(track!!)
                                                                                                            } else {
                                                                                                                // A link without the configured separator marks the
                                                                                                                // track skip. Its url stays set, so no further link
                                                                                                                // is tried for it.
                                                                                                                track!!.skip = true
                                                                                                            }
                                                                                                        } else {
                                                                                                            track!!.skip = true
                                                                                                        }
                                                                                                        // After a full link-attribute match the loop
                                                                                                        // continues, whether the track was added or not.
                                                                                                        continue
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }

                                                                                // A shared five-byte prefix branches here. One
                                                                                // following byte leads to the continuation marker,
                                                                                // and a different byte, tested at the end of this
                                                                                // block, leads to the thumbnail attribute.
                                                                                if (ch == 100) {
                                                                                    ch = inputStream.read()
                                                                                    if (ch == 97) {
                                                                                        ch = inputStream.read()
                                                                                        if (ch == 116) {
                                                                                            ch = inputStream.read()
                                                                                            if (ch == 97) {
                                                                                                ch = inputStream.read()
                                                                                                if (ch == 45) {
                                                                                                    ch = inputStream.read()
                                                                                                    if (ch == 114) {
                                                                                                        ch = inputStream.read()
                                                                                                        if (ch == 101) {
                                                                                                            ch = inputStream.read()
                                                                                                            if (ch == 100) {
                                                                                                                ch = inputStream.read()
                                                                                                                if (ch == 105) {
                                                                                                                    ch = inputStream.read()
                                                                                                                    if (ch == 114) {
                                                                                                                        ch = inputStream.read()
                                                                                                                        if (ch == 101) {
                                                                                                                            ch = inputStream.read()
                                                                                                                            if (ch == 99) {
                                                                                                                                ch = inputStream.read()
                                                                                                                                if (ch == 116) {
                                                                                                                                    ch = inputStream.read()
                                                                                                                                    if (ch == 45) {
                                                                                                                                        ch = inputStream.read()
                                                                                                                                        if (ch == 117) {
                                                                                                                                            ch = inputStream.read()
                                                                                                                                            if (ch == 114) {
                                                                                                                                                ch = inputStream.read()
                                                                                                                                                if (ch == 108) {
                                                                                                                                                    ch = inputStream.read()
                                                                                                                                                    if (ch == 61) {
                                                                                                                                                        ch = inputStream.read()
                                                                                                                                                        if (ch == 34) {
                                                                                                                                                            // look for the next href and keep it for the following page
                                                                                                                                                            var scanned = 0
                                                                                                                                                            // The scan checks only its own counter, not end of
                                                                                                                                                            // stream, so after the last byte it keeps calling
                                                                                                                                                            // read() until a match or 530012 reads.
                                                                                                                                                            while (scanned < 530012) {
                                                                                                                                                                scanned++
                                                                                                                                                                ch = inputStream.read()
                                                                                                                                                                if (ch == 104) {
                                                                                                                                                                    ch = inputStream.read()
                                                                                                                                                                    if (ch == 114) {
                                                                                                                                                                        ch = inputStream.read()
                                                                                                                                                                        if (ch == 101) {
                                                                                                                                                                            ch = inputStream.read()
                                                                                                                                                                            if (ch == 102) {
                                                                                                                                                                                ch = inputStream.read()
                                                                                                                                                                                if (ch == 61) {
                                                                                                                                                                                    ch = inputStream.read()
                                                                                                                                                                                    if (ch == 34) {
                                                                                                                                                                                        // Overwrites the shared pendingUrl. If no link
                                                                                                                                                                                        // follows the marker within the limit, the old value
                                                                                                                                                                                        // stays as it is.
                                                                                                                                                                                        pendingUrl = AppConfig.getInstance().siteUrl + readUntil(inputStream, '"', 350)
                                                                                                                                                                                        break
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                            // Leaves the inner section loop whether or not a
                                                                                                                                                            // link was found. The outer loop then resets
                                                                                                                                                            // bytesRead and looks for the next section start.
                                                                                                                                                            break
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                        // Ends handling of the continuation-marker chain for
                                                                                                        // any byte after its first byte, so the thumbnail
                                                                                                        // test below only sees the byte that followed the
                                                                                                        // shared prefix.
                                                                                                        continue
                                                                                                    }
                                                                                                    if (ch == 116) {
                                                                                                        ch = inputStream.read()
                                                                                                        if (ch == 104) {
                                                                                                            ch = inputStream.read()
                                                                                                            if (ch == 117) {
                                                                                                                ch = inputStream.read()
                                                                                                                if (ch == 109) {
                                                                                                                    ch = inputStream.read()
                                                                                                                    if (ch == 98) {
                                                                                                                        ch = inputStream.read()
                                                                                                                        if (ch == 61) {
                                                                                                                            ch = inputStream.read()
                                                                                                                            if (ch == 34) {
                                                                                                                                // Reads up to 351 bytes up to the next quote. Only a
                                                                                                                                // value containing codes.JPG starts a track.
                                                                                                                                val thumb = readUntil(inputStream, '"', 351)
                                                                                                                                if (thumb.contains(codes.JPG)) {
                                                                                                                                    // Unlike the other cover branch, this one replaces
                                                                                                                                    // the current track even if it already has a cover.
                                                                                                                                    // A track that has not reached out.add is dropped.
                                                                                                                                    track = Track(getServerId())
                                                                                                                                    track!!.cover = normalizeUrl(rewriteLink(thumb))
                                                                                                                                    found = true
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                            // The outer byte budget restarts after each section,
                                                                            // so a long page can keep producing sections as long
                                                                            // as each start lies within 919070 bytes of the
                                                                            // previous one.
                                                                            bytesRead = 0
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reports only when at least one ad link was seen. The text combines the ad count, the
        // number of tracks added, the current query and AppConfig.summary().
        if (adCount > 0) {
            val logger = StatsSender()
            logger.sendLog(50,
             ConfigProvider.getInstance().decode("HZxEb9DUFdBM2NkMVxFHbMFRWV1VKxESbwVXL1ADEM1HLw1B")
                    + adCount
                    + ConfigProvider.getInstance().decode("CtETIwzVEdEM5FUYVdwSLlARX9AWKx0QI1AWL9FCH8gFYxVA")
                    + out.size +
                    ConfigProvider.getInstance().decode("WYxEZp2AGRhZwpUNVRwTMpARchVBKxkENlQWLhgXVJlHO8VB")
                    + getQuery()
                    + ConfigProvider.getInstance().decode("UYREc5GBSEkZ1VUZVJlSPpARelVUKxkFZklDLFFWD8FGb1VB")
                    + AppConfig.getInstance().summary())
        }
        // Callers that need the tracks must read out; this value only says whether any cover was
        // seen.
        return found
    }


    /**
     * Returns a text result for the track: the code or text from the backend that ended the loop,
     * a localized error or no-connection string, the configured blocked message, or null. Success
     * is judged by track.streamUrl, not by the returned value.
     */
    override fun resolveStream(track: Track, tryNum: Int): String? {

        val logger = StatsSender()
        // The wrapped context is used when present and the application itself otherwise. Only
        // string resources are read from it.
        val context = MyApp.getInstance().getWrappedContext()?:MyApp.getInstance()

        // A positive tryNum overrides the stored order, so a retry can ask for a specific sequence
        // of backends.
        var backendOrder = WebPreferences.Companion.getInstance().backendOrder
        if (tryNum > 0) {
            backendOrder = tryNum
        }

        // each decimal digit picks the next backend to try
        val backends :IntArray
        // Each decimal digit names one backend, in order. For example 312 gives [3, 1, 2], which
        // means WebTrackResolver, then YtStreamResolver, then ScrobbleRequest. Zero or a negative
        // order falls back to all five in order.
        if (backendOrder > 0) {
            val s = backendOrder.toString()
            val len = s.length
            backends = IntArray(len)
            for (i in 0 until len) {
                // Any digit without its own case below, such as 0 or 6 to 9, selects
                // YtStreamResolver through the else branch.
                backends[i] = Integer.parseInt(s[i].toString())
            }
        } else {
            backends = intArrayOf(1,2,3,4,5)
        }
        // Each later outcome overwrites this value, so the method returns the value from the last
        // backend handled, not the first.
        var result: String? = null
        // Collects notes across all backends. Separator strings are inserted only when the builder
        // is already non-empty, so the first entry has no leading separator.
        val debugMessage = StringBuilder()
        for (backend in backends) {
            when (backend) {
                1 -> currentBackend = YtStreamResolver(codes)
                2 -> currentBackend = ScrobbleRequest(codes)
                3 -> currentBackend = WebTrackResolver(codes)
                4 -> currentBackend = StreamResolver(codes)
                5 -> currentBackend = TrackDownloader(codes)
                else -> currentBackend = YtStreamResolver(codes)
            }
            // A missing timestamp counts as -1, which makes delta about equal to the current time
            // and so larger than any normal cooldown.
            val lastFailedHelperInstanceTime = WebPreferences.Companion.getInstance().timestamps[currentBackend!!.index] ?: -1L
            val delta = System.currentTimeMillis() - lastFailedHelperInstanceTime

            // A backend whose stored timestamp is newer than its cooldownMs is skipped and noted
            // with codes.successCode. If every listed backend is skipped, fetchStream never runs
            // and the method returns null.
            if (delta < currentBackend!!.cooldownMs) {
                if (debugMessage.length > 0) {
                    debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                    debugMessage.append(ConfigProvider.getInstance().decode("T4xQexDVQIkawNEYV1FHMpARIglVKxkQW4AWL5lWQhlFYp1V"))
                    debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                }
                debugMessage.append(currentBackend!!.index)
                debugMessage.append(ConfigProvider.getInstance().decode("BtxER12VQQEYzRBYVdAGIpARPQFAKxkFXoVDL9ACYhgHcZVB"))
                debugMessage.append(codes.successCode)
                continue
            }

            // Connectivity is checked before each backend call, and the loop stops as soon as the
            // device is offline.
            if (!MyApp.getInstance().isOnline()) {
                return context.getString(R.string.no_connection)
            }


            // The backend may set track.streamUrl. Its return value only matters when no stream
            // URL was set.
            result = currentBackend!!.fetchStream(track)


            if (track.streamUrl != null) {
                // Only a stream that the backend accepts is kept. In that case the backend's index
                // is recorded on the track and the loop ends.
                if (currentBackend!!.isValidTrack(track)) {
                    track.urlIndex = currentBackend!!.index
                    val dettValue = WebPreferences.Companion.getInstance().dettValue
                    // The success ping is sent only when dettValue contains AppConfig.statsMarker
                    // and sdlEnabled is true. Any exception is swallowed, so the ping never
                    // changes the result.
                    if (dettValue?.contains(AppConfig.getInstance().statsMarker) == true && WebPreferences.Companion.getInstance().sdlEnabled) {
                        try {

                            // The action, separator, pack parameter and package name are joined
                            // into the query string that openConnection receives.
                            val param = "?action=increment_success" + logger.separator + logger.packParam + MyApp.getInstance().packageName
                            val connection = logger.openConnection(param)
                            connection.connect()
                            Log.v(logger.tag, " status : " + connection.responseCode)
                            connection.disconnect()
                        } catch (e: Exception) {
                        }

                    }
                    if (debugMessage.length > 0) {
                        debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                        debugMessage.append(ConfigProvider.getInstance().decode("T4xQexDVQIkawNEYV1FHMpARIglVKxkQW4AWL5lWQhlFYp1V"))
                        debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                    }

                    // Stops at the first accepted stream. result keeps whatever fetchStream
                    // returned for that backend.
                    break
                } else {
                    if (debugMessage.length > 0) {
                        debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                        debugMessage.append(ConfigProvider.getInstance().decode("T4xQexDVQIkawNEYV1FHMpARIglVKxkQW4AWL5lWQhlFYp1V"))
                        debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                    }
                    debugMessage.append(currentBackend!!.describe())
                    debugMessage.append(ConfigProvider.getInstance().decode("D9hQPkWVPVRZjAxbVB1GNJFRXpFAKxEFfogCL91WD0AHOkwW"))
                    debugMessage.append(track.streamUrl)
                    // Log code 51 carries the notes so far, the rejected stream URL and the track
                    // url.
                    logger.sendLog(51, (debugMessage.toString()
                            + ConfigProvider.getInstance().decode("U0BFLMmXVUEZyd0YVNwGdMFRY1lVKxESf0lVLtgWCwFSedVA")
                            + track.streamUrl) +
                            ConfigProvider.getInstance().decode("VoxRfp2AFJhZlE0ZVNlHXIFRZhlAKxEFe41WL9wCTpAHexQV")
                            + track.url +
                            ConfigProvider.getInstance().decode("UcRQYxDACZ0YgsUZV1VGfoARLgFBKxkEMlVXLtQDFw1Hc5gU")
                            + debugMessage)
                    // Clearing the rejected URL lets the next backend try, and makes the final
                    // check count this attempt as a failure.
                    track.streamUrl = null
                }
            } else if (result != null) {
                // Without a connection, the method returns at once and no further backends are
                // tried.
                if (result == codes.noConnectionCode) {
                    return context.getString(R.string.no_connection)
                }


                if (result == codes.blockedCode) {
                    // A blocked result also ends the search and returns the configured message to
                    // the caller.
                    return AppConfig.getInstance().blockedMessage
                } else if (result == codes.successCode) {
                    // This successCode result stores the current time for this backend. The
                    // cooldown check above then skips the backend on later calls until cooldownMs
                    // has passed, and the loop moves on to the next backend.
                    val lastTs = System.currentTimeMillis()
                    WebPreferences.Companion.getInstance().timestamps[currentBackend!!.index] = lastTs

                    if (debugMessage.length > 0) {
                        debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                        debugMessage.append(ConfigProvider.getInstance().decode("T4xQexDVQIkawNEYV1FHMpARIglVKxkQW4AWL5lWQhlFYp1V"))
                        debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                    }
                } else if (result == codes.VIDEO_RESTRICTED) {
                    // A restricted result is noted and the loop moves on. No separator is added
                    // before this entry.
                    debugMessage.append(currentBackend!!.describe())
                    debugMessage.append(ConfigProvider.getInstance().decode("RohFMM2XORxY1NhZVd1QcIFRX51UKxEFXgAWLpwVE4wGc1FV"))
                    debugMessage.append(codes.VIDEO_RESTRICTED)

                } else if (result == codes.errorCode) {
                    debugMessage.append(currentBackend!!.describe())
                    debugMessage.append(ConfigProvider.getInstance().decode("RohFMM2XORxY1NhZVd1QcIFRX51UKxEFXgAWLpwVE4wGc1FV"))
                    debugMessage.append(codes.errorCode)
                    // The error code stops the loop and returns the localized error string. The
                    // remaining backends are not tried.
                    return context.getString(R.string.error)
                } else {
                    if (debugMessage.length > 0) {
                        debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                        debugMessage.append(ConfigProvider.getInstance().decode("T4xQexDVQIkawNEYV1FHMpARIglVKxkQW4AWL5lWQhlFYp1V"))
                        debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                    }
                    debugMessage.append(currentBackend!!.describe())
                    // Any other returned string becomes the localized error. The loop keeps going,
                    // so a later backend can still succeed.
                    result = context.getString(R.string.error)
                }
            } else {
                if (debugMessage.length > 0) {
                    debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                    debugMessage.append(ConfigProvider.getInstance().decode("T4xQexDVQIkawNEYV1FHMpARIglVKxkQW4AWL5lWQhlFYp1V"))
                    debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                }
                debugMessage.append(currentBackend!!.describe())
                // A null result with no stream URL is handled like a generic failure, and the next
                // backend is tried.
                result = context.getString(R.string.error)
            }

        }

        // Without a stream the notes are sent with errorLogCode. With a stream they are sent with
        // infoLogCode, but only if any notes were written.
        if (track.streamUrl == null) {
            logger.sendLog(logger.errorLogCode, debugMessage.toString())
        } else if (debugMessage.length > 0) {
            logger.sendLog(logger.infoLogCode, debugMessage.toString())

        }


        return result
    }

    /**
     * Reads bytes up to the delimiter, the end of the stream or the limit and decodes them as UTF-8
     */
    @Throws(IOException::class)
    fun readUntil(inStr: InputStream, needle: Char, limit: Int): String {
        // The buffer has exactly limit bytes. A limit of zero fails on the first stored byte, so
        // callers pass positive limits.
        val bytes = ByteArray(limit)
        var c = 0
        var count = 0
        c = inStr.read()
        // The needle is consumed but not included in the result. End of stream, -1, ends the read
        // without an error.
        while (c != needle.toInt() && c != -1) {
            bytes[count] = c.toByte()
            count++
            if (count == limit) break
            c = inStr.read()
        }
        val dst = Arrays.copyOf(bytes, count)
        // Only the bytes read are decoded. A multi-byte UTF-8 character cut off at the limit
        // becomes a replacement character.
        return String(dst, charset("UTF-8"))
    }

    /**
     * Inner class of configured strings, decoded once per provider instance. resolveStream
     * compares backend results against them with String equality, so a backend must return equal
     * text, not necessarily the same object.
     */
    inner class ResponseCodes {
        var userAgents = RandomUserAgent()

        /**
         * Passed to onError when the search request times out.
         */
        var timeoutMessage = ConfigProvider.getInstance().decode("DdBTIkTUDJxZkYBNVFwQXMFRW9FWKx0EK1lDL5FXCglFJsVU")

        /**
         * A thumbnail value must contain this text before parseResults starts a track from it.
         */
        var JPG = ConfigProvider.getInstance().decode("H1kQQtGBENhYzBEYV11QMpARaV1VKxUFZ4wVLxFXFkATbxFA")

        /**
         * Placed between siteUrl and the query when loadTracks builds a search URL.
         */
        var searchPath = ConfigProvider.getInstance().decode("El0QK8GAHdEYgIENVdlSWoARKwFAKx0QZslVL9wWA4lGbpgV")

        /**
         * A result equal to this is noted, and resolveStream moves on to the next backend.
         */
        val VIDEO_RESTRICTED = ConfigProvider.getInstance().decode("BphQMk2ATEEYiMkZV11HdkARP8ABKx0QX8lXLxVWHI1TVlgB")
        /**
         * A result equal to this makes resolveStream return AppConfig.blockedMessage at once.
         */
        val blockedCode = ConfigProvider.getInstance().decode("VcRRep2VGdka0tENVFgQfkARKkVBKxURMhgDL5VXU9VHf5FU")
        /**
         * A result equal to this makes resolveStream return the no-connection string at once.
         */
        val noConnectionCode = ConfigProvider.getInstance().decode("GdxFcxWVAVRMjckNVRQTeMFRKggVKxURMV1WL1FCSlgGU1QU")
        /**
         * A result equal to this stores a timestamp that starts the backend's cooldown. The same
         * text is written to the notes when a backend is skipped for cooldown.
         */
        val successCode = ConfigProvider.getInstance().decode("CpxEf9WUHRRYkMEYVNwHfoARMsVVKxESMhQWLF1XE8lSZxlV")
        val pendingCode = ConfigProvider.getInstance().decode("RwxFexGBAVxNyVkZVdAGPNFRXlQBKxUEMxVDLpwWQtFGV1FU")
        /**
         * A result equal to this makes resolveStream return the localized error string at once.
         */
        val errorCode = ConfigProvider.getInstance().decode("C5kFPMmUGBhM2Z0ZVZFHPNFRcVVBKxUEM9wVLBFXHIVGJcFA")
        val logSeparator = ConfigProvider.getInstance().decode("F5xFdhjAABkakQxYVdFHcMFRM81AKx0Rag1WL9wVE0wTUpVB")
    }

}
