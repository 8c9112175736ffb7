package app.model

/**
 * One search result. url is the track's own link (the video page, or the audio file of a
 * catalogue); streamUrl is the media link that a backend resolves for it and that a download
 * fetches.
 */
class Track(var serverId: Int) {

    constructor(serverId: Int, artist: String?, title: String?, url: String?) : this(serverId) {
        this.artist = artist ?: "<unknown>"
        this.title = title
        this.url = url
    }

    @JvmField
    var id: Long = nextId++
    @JvmField
    var url: String? = null
    @JvmField
    var streamUrl: String? = null
    @JvmField
    var extension: String? = null
    var artist: String = "<unknown>"
    var title: String? = null
    var album: String? = null
    var cover: String? = null
    var songId: String? = null
    /** The video id or catalogue id that the stream backends send. */
    var path: String? = null
    var durationMs: Long = 0
    var skip = false
    var priority = 0
    /** Number of the backend whose link was accepted. */
    var urlIndex = 0

    fun getUrl() = url
    fun getStreamUrl() = streamUrl
    fun setStreamUrl(streamUrl: String?) { this.streamUrl = streamUrl }
    fun setExtension(extension: String?) { this.extension = extension }

    /** Sets the field numbered by key; PATH is the only one the parsers fill this way. */
    fun setValue(key: Int, value: String?) {
        if (key == PATH) path = value
    }

    companion object {
        const val PATH = -3
        private var nextId = System.currentTimeMillis()
    }
}
