package app

/**
 * The app's configuration: header names, markers and the services it calls. Every host comes
 * from a setting, a system property "payalnik.<key>", read when the configuration is created.
 */
open class AppConfig {

    @JvmField val baseUrl = setting("base.url", "https://localhost/")
    @JvmField val siteUrl = setting("site.url", "https://www.youtube.com")
    @JvmField val localServerUrl = "http://127.0.0.1:"

    fun getJamendoServer() = "jamendo"
    val YT = "video"
    val xiamiServer = "xiami"
    @JvmField val jamendoUrl = setting("jamendo.url", "https://api.jamendo.com/v3.0/")
    @JvmField val jamendoClientId = setting("jamendo.client", "")

    @JvmField val htmlContentType = "text/html"
    fun scriptContentType() = "application/javascript"
    fun statusLine() = "HTTP/1.1 200 OK\r\n"

    @JvmField val contentLengthHeader = "Content-Length"
    val contentTypeHeader = "Content-Type"
    @JvmField val noneValueHeader = "Accept-Ranges"
    @JvmField val extraHeader = "Connection"
    @JvmField val extraHeaderValue = "close"
    val userAgentHeader = "User-Agent"
    val clientHeader = "X-Requested-With"
    val sessionHeader = "X-Session"
    val userAgent = "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0 Mobile Safari/537.36"
    @JvmField val requestMethod = "HEAD"

    @JvmField val httpPrefix = "http"
    @JvmField val scheme = "https"
    @JvmField val pathPrefix = "/"
    /** A result link holding this is a list, not a video. */
    @JvmField val skipMarker = "list="
    /** A result link holding this is an advert. */
    @JvmField val adMarker = "ad_type="
    /** Saved directives holding this ask for success counts. */
    @JvmField val statsMarker = "stats"
    @JvmField val blockedMessage = "Blocked"
    @JvmField val statsUrl = setting("stats.url", baseUrl + "stats")

    fun summary() = "site=$siteUrl base=$baseUrl"

    companion object {
        @JvmStatic
        fun getInstance(): AppConfig = AppConstants.AppConfig

        @JvmStatic
        fun setting(key: String, default: String): String = System.getProperty("payalnik.$key", default)
    }
}
