package app.servers

import app.model.Track
import app.service.MusicService
import retrofit2.Call
import java.net.URLEncoder

/**
 * A catalogue that MusicService's worker searches: startSearch takes the query and request type,
 * loadTracks runs the search on the worker's thread, and a failure leaves its text in error.
 */
abstract class BaseSearchProvider {

    private var searchQuery: String = ""
    private var type = 0
    private var currentCall: Call<*>? = null
    private var errorText: String? = null
    private val service: Any by lazy {
        MusicService.INSTANCE.createService(getApiClass(), getBaseUrl(),
                MusicService.CONNECT_TIMEOUT, MusicService.READ_TIMEOUT)
    }

    abstract fun getBaseUrl(): String

    abstract fun getApiClass(): Class<*>

    abstract fun getServerId(): Int

    abstract fun startSearch(s: String?, i: Int)

    abstract fun loadTracks(): ArrayList<Track>

    open fun needsAuth() = false

    /** Finds the stream link of a track that has none; null when it was set, else the error text. */
    open fun resolveStream(track: Track, tryNum: Int): String? = null

    fun getApi(): Any = service

    fun getQuery() = searchQuery

    fun setQuery(query: String) {
        searchQuery = query
    }

    /** Trims the query and encodes it for the URL or form body it goes into. */
    fun cleanQuery(s: String): String = URLEncoder.encode(s.trim(), "UTF-8")

    fun getRequestType() = type

    fun setRequestType(requestType: Int) {
        type = requestType
        errorText = null
    }

    fun getCall() = currentCall

    fun setCall(call: Call<*>?) {
        currentCall = call
    }

    fun getError() = errorText

    fun onError(error: String?) {
        errorText = error
    }

    open fun cancel() {
        currentCall?.cancel()
    }
}
