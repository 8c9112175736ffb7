/*
 * Searches songs through a remote HTTP API and turns each result that has a non-empty url into a
 * Track. startSearch stores the query, the request type and the page number. loadTracks then reads
 * that state through ApiConfig to build a form-encoded POST body and a header map, runs the call
 * synchronously and reports the outcome to StatsSender. The page counter is shared between the
 * two: a new query resets it to 1, and a null query advances it for the next load. Failures go to
 * onError, and the tracks added before the failure are still returned.
 */
package com.zendarix.payalnik.api.servers.xiami

import app.AppConstants
import app.analytics.Analytics
import app.analytics.upload.StatsSender
import app.model.Track
import app.servers.BaseSearchProvider
import app.servers.xiami.XiamiApiInterface
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Response
import java.net.UnknownHostException

class XiamiServer : BaseSearchProvider() {

    /**
     * Page number sent with each search. It is 1 for a new query and is incremented by
     * startSearch(null).
     */
    var page = 1
    /**
     * Built on first access and then reused, so the cookie token below is drawn once per
     * XiamiServer instance.
     */
    val config by lazy { ApiConfig() }

    inner class ApiConfig {
        val baseUrl = "http://api.xiami.com/"
        val hostKey = "host"
        val hostValue = "api.xiami.com"
        val refererUrl = "http://h.xiami.com"
        val userAgent = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.162 Safari/537.36"
        val contentType = "application/x-www-form-urlencoded;charset=utf-8"

        // Cookie with a random 32-character _xiamitoken value
        val cookie = buildString {
            append("user_from=2;XMPLAYER_addSongsToggler=0;XMPLAYER_isOpen=0;_xiamitoken=")
            // Scales Math.random(), which lies in [0,1), by the alphabet length and truncates it,
            // so each index stays between 0 and length minus 1.
            append((1..32).map { "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz"[(Math.random() * "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz".length).toInt()] }.joinToString(""))
            append(";")
        }

        /**
         * Returns the parameters twice: as a raw form string for the request body and as a map for
         * the query. The string uses the query argument, while the map's key comes from the outer
         * getQuery(). For query "abc" and page 2, the string is
         * "v=2.0&key=abc&page=2&r=search%2Fsongs&app_key=1".
         */
        fun buildSearchQuery(query: String, pageNum: Int): Pair<String, HashMap<String, String>> {
            val q = "v=2.0&key=$query&page=$pageNum&r=search%2Fsongs&app_key=1"
            val queryParams = hashMapOf(
                "v" to "2.0",
                "key" to this@XiamiServer.getQuery(),
                "page" to pageNum.toString(),
                "r" to "search%2Fsongs",
                "app_key" to "1"
            )
            return Pair(q, queryParams)
        }
    }

    override fun getBaseUrl(): String = config.baseUrl

    override fun getApiClass(): Class<XiamiApiInterface> = XiamiApiInterface::class.java

    override fun loadTracks(): java.util.ArrayList<Track> {
        val trackArray = ArrayList<Track>()
        val query = config.buildSearchQuery(getQuery(), page)
        val q = query.first
        val queryParams = query.second
        // Built before the headers because its contentLength() fills the content-length header.
        val body = RequestBody.create(MediaType.parse(config.contentType), q)
        val headerMap = hashMapOf(
            AppConstants.AppConfig.getInstance().defaultHeader to AppConstants.AppConfig.getInstance().defaultHeaderValue,
            config.hostKey to config.hostValue,
            AppConstants.AppConfig.getInstance().extraHeader to AppConstants.AppConfig.getInstance().extraHeaderValue,
            AppConstants.AppConfig.getInstance().refererHeader to config.refererUrl,
            AppConstants.AppConfig.getInstance().userAgentHeader to config.userAgent,
            AppConstants.AppConfig.getInstance().contentTypeHeader to config.contentType,
            AppConstants.AppConfig.getInstance().cookieHeader to config.cookie,
            AppConstants.AppConfig.getInstance().contentLengthHeader to body.contentLength().toString()
        )
        // The cast needs getApi() to return an instance of the class given by getApiClass(). The
        // call is stored here and read back through getCall().
        setCall((getApi() as XiamiApiInterface).search(headerMap, queryParams, body))
        try {
            val call = getCall()
            if (call != null) {
                // execute() runs the request synchronously on the calling thread.
                val response = call.execute() as Response<XL>
                if (response.isSuccessful) {
                    // A null body or null data falls through to the let branch below, which logs
                    // the no-data stat.
                    response.body()?.data?.let { d ->
                        val songs = d.songs
                        var count = 0
                        for (song in songs) {
                            // A missing song or url is skipped, and the search goes on
                            if (song?.url?.isEmpty() == false) {
                                trackArray.add(
                                    Track(
                                        getServerId(),
                                        song!!.artist,
                                        song.title,
                                        song.url
                                    ).apply {
                                        cover = song.cover
                                        songId = song.songId
                                        streamUrl = song.url
                                    }
                                )
                                count++
                            }
                        }
                        // Once per search: the found stat, or the no-result stat when songs came
                        // but none had a url.
                        if (count != 0) StatsSender().also { StatsSender.countFound() }.sendLog(203, "q: $q") else if (songs.isNotEmpty()) StatsSender().also { StatsSender.countNoResult() }.sendLog(204, "")
                        // Checked apart from the line above, so an empty list logs only this stat:
                        // count is 0 and the else-if needs a non-empty list.
                        if (songs.isEmpty()) StatsSender().also { StatsSender.countEmptyList() }.sendLog(202, "q: $q; r: list.size==0")
                    } ?: let { StatsSender().also { StatsSender.countNoData() }.sendLog(201, "q: $q; r: data==null") }
                } else {
                    // For an unsuccessful response, the HTTP status code goes into the log text.
                    StatsSender().also { StatsSender.countError() }.sendLog(200, "q: $q; r: ${response.raw().code()}")
                }
            }
            else throw NullPointerException()
        } catch (e: Exception) {
            // An UnknownHostException skips the stat but still reaches onError. A null call
            // arrives here as a NullPointerException and is logged as an error.
            if (e is UnknownHostException) {
                // ignore
            } else {
                StatsSender().also { StatsSender.countError() }.sendLog(200, "q: $q; r: null e: ${e.message}")
            }
            onError(e.message)
        }
        return trackArray
    }

    /**
     * A null s loads the next page of the current query with request type 11. Any other value
     * starts a new search with the cleaned text and request type i.
     */
    override fun startSearch(s: String?, i: Int) {
        when (s) {
            null -> {
                page++
                Analytics.instance.onLoadMore()
                setRequestType(11)
            }
            else -> {
                val cleaned = cleanQuery(s)
                setRequestType(i)
                setQuery(cleaned)
                // Reset to 1 so that the next loadTracks for the new query asks for the first
                // page.
                page = 1
            }
        }
    }

    override fun getServerId() = 5

    override fun needsAuth() = false
}
