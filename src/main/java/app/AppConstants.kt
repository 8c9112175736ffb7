package app

import okhttp3.HttpUrl

/**
 * The configuration with the names the directives, preferences and converter requests use. Its
 * companion is the one configuration instance.
 */
open class AppConstants : app.AppConfig() {

    @JvmField val defaultHeader = "Accept"
    @JvmField val defaultHeaderValue = "*/*"
    @JvmField val refererHeader = "Referer"
    @JvmField val cookieHeader = "Cookie"
    @JvmField val userKeyHeader = "X-User-Key"
    @JvmField val signatureHeader = "X-Signature"
    @JvmField val methodHeader = "X-Method"
    @JvmField val timestampHeader = "X-Timestamp"
    @JvmField val convertHeader = "X-Convert"
    @JvmField val clientAgentHeader = "X-Client-Agent"

    /** The request method that loads pages from file:// (the other is YtStreamResolver.SERVER_METHOD). */
    @JvmField val defaultMethod = "file"
    @JvmField val defaultDs = ""

    @JvmField val adUrl = setting("directives.url", baseUrl + "directives")
    @JvmField val langKey = "X-Lang"
    @JvmField val pkgKey = "X-Package"
    @JvmField val platKey = "android"
    @JvmField val verKey = "X-Version"
    @JvmField val userKey = "X-User"
    @JvmField val userValue = setting("user", "anonymous")

    /** The converter service of ScrobbleRequest, split the way its request URLs are built. */
    private val converter = HttpUrl.get(setting("converter.url", baseUrl))
    @JvmField val urlScheme = converter.scheme() + "://"
    @JvmField val urlHost = converter.host() + ":" + converter.port()
    @JvmField val urlDomainEnd = "/"
    @JvmField val primaryServer = "primary"
    @JvmField val secondaryServer = "secondary"
    /** The server that takes the token in the request body; the other takes it in the URL. */
    @JvmField val postServer = primaryServer
    /** ScrobbleRequest's link scan consumes "http" before reading the rest of the link. */
    @JvmField val linkPrefix = "http"

    companion object AppConfig : AppConstants() {
        @JvmStatic
        fun getInstance(): AppConstants = this
    }
}
