/*
 * Searches the Jamendo tracks API one page at a time and turns the JSON results into Track
 * objects. startSearch either starts a new search, storing the request type and the cleaned query
 * and resetting the page, or, when given null, moves on to the next page. loadTracks then builds
 * the URL for the current page, runs the call through the HttpService from getApi and maps each
 * result. Errors go to onError, and the method returns whatever tracks it has gathered so far: an
 * empty list when a tag is rejected or the response fails.
 */
package com.zendarix.payalnik.api.servers.jamendo

import app.AppConfig
import app.catalog.CatalogConstants
import app.model.Track
import app.net.client.HttpService
import com.zendarix.payalnik.MyApp
import com.zendarix.payalnik.R
import org.json.JSONObject
import java.net.URLDecoder

/**
 * The Jamendo catalogue, the default provider. Request types firstCode, secondCode and thirdCode
 * search by a tag of the matching CatalogTags list; any other searches by text.
 */
class JMS : CatalogConstants() {

    /**
     * Zero-based page of the current search. The offset sent is page * PAGE_SIZE, so page 2 asks
     * for offset 40.
     */
    var page = 0

    override fun getBaseUrl(): String = AppConfig.getInstance().jamendoUrl

    override fun getApiClass(): Class<*> = HttpService::class.java

    override fun getServerId() = 3

    override fun startSearch(s: String?, i: Int) {
        if (s == null) {
            // the next page of the current search
            page++
        } else {
            setRequestType(i)
            setQuery(cleanQuery(s))
            page = 0
        }
    }

    override fun loadTracks(): ArrayList<Track> {
        val tracks = ArrayList<Track>()
        val catalogTags = CatalogTags()
        val filter = when (getRequestType()) {
            firstCode, secondCode, thirdCode -> {
                val query = URLDecoder.decode(getQuery(), "UTF-8")
                // The tag list is picked by request type minus 3, and the decoded query must equal
                // one of its tags, ignoring case. The matching tag from the list is what gets
                // sent, lowercased, not the user's query.
                val tag = catalogTags.tags[getRequestType() - 3].firstOrNull { it.equals(query, true) }
                if (tag == null) {
                    onError(MyApp.getInstance().getString(R.string.error) + ": " + query)
                    return tracks
                }
                "tags=" + tag.lowercase()
            }
            else -> "search=" + getQuery()
        }
        val url = getBaseUrl() + "tracks/?client_id=" + AppConfig.getInstance().jamendoClientId +
                "&format=json&limit=$PAGE_SIZE&offset=${page * PAGE_SIZE}&" + filter
        try {
            val call = (getApi() as HttpService).getWithQuery(
                    hashMapOf(AppConfig.getInstance().userAgentHeader to AppConfig.getInstance().userAgent), url)
            setCall(call)
            val response = call.execute()
            if (!response.isSuccessful) {
                onError(MyApp.getInstance().getString(R.string.error) + " " + response.code())
                return tracks
            }
            // A null body makes the !! throw, and the catch below reports that through onError,
            // the same as a JSON parse failure.
            val results = JSONObject(response.body()!!.string()).getJSONArray("results")
            for (i in 0 until results.length()) {
                val item = results.getJSONObject(i)
                val audio = item.optString("audio", "")
                // Results without an audio link are skipped, so a page can hold fewer than
                // PAGE_SIZE tracks.
                if (audio.isEmpty()) continue
                tracks.add(Track(getServerId(),
                        item.optString("artist_name", "").ifEmpty { catalogTags.DEFAULT[0] },
                        item.optString("name", "").ifEmpty { catalogTags.DEFAULT[2] },
                        audio).apply {
                    album = item.optString("album_name", "").ifEmpty { catalogTags.DEFAULT[1] }
                    cover = item.optString("image", null)
                    songId = item.optString("id", null)
                    streamUrl = audio
                    extension = ".mp3"
                    // The duration is multiplied by 1000 to give milliseconds: 215 becomes 215000,
                    // and a missing value becomes 0.
                    durationMs = item.optLong("duration", 0) * 1000
                })
            }
        } catch (e: Exception) {
            onError(e.message)
        }
        return tracks
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
