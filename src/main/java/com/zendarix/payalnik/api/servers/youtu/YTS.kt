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

class YTS : BaseSearchProvider() {

    companion object {
        var pendingUrl: String? = null
    }

    var currentBackend: YtHelperBase? = null
    var adCount: Int = 0
    val zalupy = ResponseCodes()

    override fun startSearch(str: String?, mode: Int) {
        if (str != null) {
            val query = cleanQuery(str)
            setRequestType(mode)
            setQuery(query)
        } else {
            setRequestType(11)
        }
    }
    override fun getBaseUrl(): String {
        return AppConfig.getInstance().siteUrl
    }

    /**
     * Adds the configured scheme or site prefix to links that lack the configured prefix
     */
    fun normalizeUrl(url: String): String {
        var myUrl = url
        if (!myUrl.startsWith(AppConfig.getInstance().httpPrefix)) {
            if(myUrl.startsWith(ConfigProvider.getInstance().decode("F1RELkGUOl0ZytUNVZVGINFRWhlUKxkEd4QWLpFWE4gHO0AV"))){
                myUrl = AppConfig.getInstance().scheme + ":" + myUrl
            }else if( myUrl.startsWith(AppConfig.getInstance().pathPrefix) ){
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
        if (newUrl.contains(ConfigProvider.getInstance().decode("H5UQZxjXAJUZ2NxMVB1TeMFRWRVVKxUEdgFXLBlXTJlGf1FA"))) {
            newUrl = newUrl.replace(ConfigProvider.getInstance().decode("H5UQZxjXAJUZ2NxMVB1TeMFRWRVVKxUEdgFXLBlXTJlGf1FA").toRegex(), ConfigProvider.getInstance().decode("WsxEIkGAUAkZiMhNVd1TPpARc9AAKxUQIhlWLFVWVtFSLwQV"))
        }
        return newUrl
    }

    /** Decodes the HTML entities of a title, such as &amp;amp; */
    fun decodeEntities(text: String): String = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString()

    val minDuration = -2
    val invalidDuration = -1

    override fun cancel() {
        super.cancel()
        currentBackend?.cancel()
    }

    override fun getApiClass(): Class<*> {
        return HttpService::class.java
    }

    override fun needsAuth() = false

    override fun getServerId(): Int {
        return 4
    }

    override fun loadTracks(): ArrayList<Track> {
        val tracks = ArrayList<Track>()
        val mods = arrayOf(
                ConfigProvider.getInstance().decode("VcBRK4mXSUkNicRMVB1SKNFRPQFVKxUFZ8gXL11VUlFSd1AA"),
                ConfigProvider.getInstance().decode("Gx0RPkDVOJhM2dEYVNwHNJFRbxFWKxESX8lVL11VVtlFZ5wB"),
                ConfigProvider.getInstance().decode("UoUQehDAHdhN1NENVBlHIJFRLoFBKxUSNhAWLtlWT9VHPsVB"),
                ConfigProvider.getInstance().decode("C5RTYhzXUUUYgMEYVdgQaoAReRVBKxUQf8gWLtlWWp1HY5FU"),
                ConfigProvider.getInstance().decode("UoRQN02VSU0YiYRMVx1QbIFRI4VVKxEQK1QXLxFXHgVGUlFV"),
                ConfigProvider.getInstance().decode("FpxQNwjASYkM1ZxMVV1SckARepwBKxURLpQDLB1WE0VGLwVB"),
                ConfigProvider.getInstance().decode("DdxERtjVUE0N2JkMVZwGKlARalwUKxUEa8gCLx1XRxVGJwQV"),
                ConfigProvider.getInstance().decode("DZBTKwzXOdxZnY0YVd1QNJFRalgVKx0Ef0FWLpQDUNFHOogW"),
                ConfigProvider.getInstance().decode("RgREcxmVVMBZzd0bVJVScoARWhFWKx0RPhgCLxwCHwlGLsQV"),
                ConfigProvider.getInstance().decode("VYxFP4jAAlEZnIkNVZgTdoARN8QUKxkFd4lVLtwWDk1SUplW"),
                ConfigProvider.getInstance().decode("S4EEKMGVXUUY5dkbVd1QaMFRPUFAKx0QasFXL1QDZ5FGfhVB"),
                ConfigProvider.getInstance().decode("G5BEc5mVBJEYkAxZVBlSPlARMklVKxkQL9lCLB1CAIVGdlgB"),
                ConfigProvider.getInstance().decode("TwEFM8zXUQxY5Z0ZVRgHakARMQVUKxkEYs1WLtwDH8VTatQA"),
                ConfigProvider.getInstance().decode("C1hQepGAVUkYnYxMVBlTZkARPgwUKxkRPl1WLxFDHMFTJkVA"),
                ConfigProvider.getInstance().decode("AZREQx2VTEUNnskYVNAHdkARX5QBKx0QPV1VLhFWY5gSIg1V"),
                ConfigProvider.getInstance().decode("U0ERM8zUPRUZnokNVNATLNFRI01AKxkFNhgXL9FDA4gGZtQV"),
                ConfigProvider.getInstance().decode("Ep0FatGBOBhZ5ZENVFwSaMFRW9AUKxUEM9VXL11WH4wTLwAU"),
                ConfigProvider.getInstance().decode("OZRTY9zXVchMkQxYVd1TPNFRM0AVKxURNhwVLhFDXpVHVdlV"),
                ConfigProvider.getInstance().decode("ClBQRpmVGRkYkExYVRgTXMFRetFBKx0EW0QCL1gWAkFGYd1V"),
                ConfigProvider.getInstance().decode("F5URbpmVPJhZwBRYVdwHYMFRWplAKxUFX4QXLpFWA4FTetgA"),
                ConfigProvider.getInstance().decode("T8BER52XHJhYlQ0bVNATaIFReh1BKxUFWowCL11CW1wGYd1V"),
                ConfigProvider.getInstance().decode("U0BTZN2ASARYyRxMVNwGKpARP8QVKxEQZUVDLxFWQlgSbh1B"),
                ConfigProvider.getInstance().decode("U4UQZ5DATIUMyJ0MVV1HfIFRY5wVKxURa8wVLFlWX9VTbtFA"),
                ConfigProvider.getInstance().decode("UYRTY9zBQUxZxp0ZVZAGXMFRb1QWKxEQe0VCLt1DVhASIs1B"),
                ConfigProvider.getInstance().decode("PdBTdlTBVgkN2NEYVNVTaMFRXRVBKxERNVlXLxQDHw1TOoQU"),
                ConfigProvider.getInstance().decode("W8hFblDVQUxakIUYVRATXkARe1lVKxkEY8wVLlFCUp1SftgB")
        )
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
        val mod = userAgentsForYT[Random().nextInt(userAgentsForYT.size)]

        try {
            val api = getApi() as HttpService
            val call = api.fetchPage(mod, AppConfig.getInstance().siteUrl)
            setCall(call)
            getCall()?.execute()
        } catch (e: Exception) {
            e.printStackTrace()
            onError(ConfigProvider.getInstance().decode("GpEEK4GACRkNgUkbVB1HbMFRZ1FUKxkFIxFWL1gCCI1Sd1lV"))
            return tracks
        } finally {
            getCall()?.cancel()
        }


        var url: String
        val searchEngine = getRequestType()

        // mode 11 continues from the URL found while parsing the previous page
        if (searchEngine == 11) {
            url = pendingUrl ?: return tracks
            if (!url.startsWith(AppConfig.getInstance().httpPrefix)) {
                return tracks
            }
        } else {
            url = AppConfig.getInstance().siteUrl + zalupy.title + getQuery()
        }

        val call = (getApi() as HttpService).fetchPage(
                mod, url)

        // Perform request
        setCall(call)
        val response = try {
            getCall()?.execute() as Response<ResponseBody>
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            onError(zalupy.timeoutMessage)
            return tracks
        } catch (e: Exception) {
            e.printStackTrace()
            onError(e.message)
            return tracks
        }

        if (response.isSuccessful) {
            val stream = response.body()?.byteStream()
            stream?.let { inputStream ->
                try {
                    parseResults(inputStream, tracks)
                } catch (e: Exception) {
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
        var echr = inputStream.read()
        var ptr_links = 0
        var b = false
        var timeout: Int
        var track: Track? = null
        var ptr_array = 0
        adCount = 0
        while (echr > 0 && ptr_links < 919070) {
            echr = inputStream.read()
            if (echr < 0) break
            ptr_links++
            if (echr == 105) {
                echr = inputStream.read()
                if (echr == 100) {
                    echr = inputStream.read()
                    if (echr == 61) {
                        echr = inputStream.read()
                        if (echr == 34) {
                            echr = inputStream.read()
                            if (echr == 105) {
                                echr = inputStream.read()
                                if (echr == 116) {
                                    echr = inputStream.read()
                                    if (echr == 101) {
                                        echr = inputStream.read()
                                        if (echr == 109) {
                                            echr = inputStream.read()
                                            if (echr == 45) {
                                                echr = inputStream.read()
                                                if (echr == 115) {
                                                    echr = inputStream.read()
                                                    if (echr == 101) {
                                                        echr = inputStream.read()
                                                        if (echr == 99) {
                                                            echr = inputStream.read()
                                                            if (echr == 116) {
                                                                echr = inputStream.read()
                                                                if (echr == 105) {
                                                                    echr = inputStream.read()
                                                                    if (echr == 111) {
                                                                        echr = inputStream.read()
                                                                        if (echr == 110) {
                                                                            track = null
                                                                            while (echr > 0 && ptr_array < 519940) {
                                                                                echr = inputStream.read()
                                                                                if (echr < 0) break
                                                                                ptr_array++
                                                                                if (echr == 60) {
                                                                                    echr = inputStream.read()
                                                                                    if (echr == 47) {
                                                                                        echr = inputStream.read()
                                                                                        if (echr == 111) {
                                                                                            echr = inputStream.read()
                                                                                            if (echr == 108) {
                                                                                                echr = inputStream.read()
                                                                                                if (echr == 62) {
                                                                                                    if (track != null && track!!.skip) {
                                                                                                    }
                                                                                                    continue
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                                if (echr == 115) {
                                                                                    echr = inputStream.read()
                                                                                    if (echr == 114) {
                                                                                        echr = inputStream.read()
                                                                                        if (echr == 99) {
                                                                                            echr = inputStream.read()
                                                                                            if (echr == 61) {
                                                                                                echr = inputStream.read()
                                                                                                if (echr == 34) {
                                                                                                    if (track == null || track!!.cover == null) {
                                                                                                        track = Track(4)
                                                                                                        val videoUrl = readUntil(inputStream, '"', 251)
                                                                                                        track!!.cover = normalizeUrl(rewriteLink(videoUrl))
                                                                                                        b = true
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    } else if (echr == 116) {
                                                                                        echr = inputStream.read()
                                                                                        if (echr == 97) {
                                                                                            echr = inputStream.read()
                                                                                            if (echr == 110) {
                                                                                                echr = inputStream.read()
                                                                                                if (echr == 100) {
                                                                                                    echr = inputStream.read()
                                                                                                    if (echr == 97) {
                                                                                                        echr = inputStream.read()
                                                                                                        if (echr == 108) {
                                                                                                            echr = inputStream.read()
                                                                                                            if (echr == 111) {
                                                                                                                echr = inputStream.read()
                                                                                                                if (echr == 110) {
                                                                                                                    echr = inputStream.read()
                                                                                                                    if (echr == 101) {
                                                                                                                        echr = inputStream.read()
                                                                                                                        if (echr == 45) {
                                                                                                                            if (inputStream.read() == 121 && inputStream.read() == 112 && inputStream.read() == 99 && inputStream.read() == 45 && inputStream.read() == 98 && inputStream.read() == 97 && inputStream.read() == 100 && inputStream.read() == 103 && inputStream.read() == 101 && inputStream.read() == 45 && inputStream.read() == 114 && inputStream.read() == 101 && inputStream.read() == 110 && inputStream.read() == 100 && inputStream.read() == 101 && inputStream.read() == 114 && inputStream.read() == 101) {
                                                                                                                                echr = inputStream.read()
                                                                                                                                if (echr == 114) {
                                                                                                                                    track?.let { out.remove( it ) }
                                                                                                                                    continue
                                                                                                                                }
                                                                                                                            }
                                                                                                                            echr = inputStream.read()
                                                                                                                            if (echr == 99) {
                                                                                                                                echr = inputStream.read()
                                                                                                                                if (echr == 111) {
                                                                                                                                    echr = inputStream.read()
                                                                                                                                    if (echr == 108) {
                                                                                                                                        echr = inputStream.read()
                                                                                                                                        if (echr == 108) {
                                                                                                                                            echr = inputStream.read()
                                                                                                                                            if (echr == 101) {
                                                                                                                                                echr = inputStream.read()
                                                                                                                                                if (echr == 99) {
                                                                                                                                                    echr = inputStream.read()
                                                                                                                                                    if (echr == 116) {
                                                                                                                                                        echr = inputStream.read()
                                                                                                                                                        if (echr == 105) {
                                                                                                                                                            echr = inputStream.read()
                                                                                                                                                            if (echr == 111) {
                                                                                                                                                                echr = inputStream.read()
                                                                                                                                                                if (echr == 110) {
                                                                                                                                                                    echr = inputStream.read()
                                                                                                                                                                    if (echr == 45) {
                                                                                                                                                                        echr = inputStream.read()
                                                                                                                                                                        if (echr == 114) {
                                                                                                                                                                            echr = inputStream.read()
                                                                                                                                                                            if (echr == 101) {
                                                                                                                                                                                echr = inputStream.read()
                                                                                                                                                                                if (echr == 100) {
                                                                                                                                                                                    echr = inputStream.read()
                                                                                                                                                                                    if (echr == 45) {
                                                                                                                                                                                        echr = inputStream.read()
                                                                                                                                                                                        if (echr == 98) {
                                                                                                                                                                                            echr = inputStream.read()
                                                                                                                                                                                            if (echr == 97) {
                                                                                                                                                                                                echr = inputStream.read()
                                                                                                                                                                                                if (echr == 100) {
                                                                                                                                                                                                    echr = inputStream.read()
                                                                                                                                                                                                    if (echr == 103) {
                                                                                                                                                                                                        echr = inputStream.read()
                                                                                                                                                                                                        if (echr == 101) {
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
                                                                                    continue
                                                                                }

                                                                                if (echr == 116) {
                                                                                    echr = inputStream.read()
                                                                                    if (echr == 114) {
                                                                                        echr = inputStream.read()
                                                                                        if (echr == 117) {
                                                                                            echr = inputStream.read()
                                                                                            if (echr == 101) {
                                                                                                echr = inputStream.read()
                                                                                                if (echr == 34) {
                                                                                                    echr = inputStream.read()
                                                                                                    if (echr == 62) {
                                                                                                        if (track != null && track!!.cover != null && track!!.durationMs <= 0) {

                                                                                                            // minutes:seconds, accepted below 20 minutes
                                                                                                            val timeline = readUntil(inputStream, '<', 13)

                                                                                                            timeout = minDuration
                                                                                                            val split = timeline.split((if (timeline.contains(":")) ":" else ConfigProvider.getInstance().decode("AtETc5WVGhkZxNxYV1lSXoARXpFUKxUEdolCLtlXFkFTYtVU")).toRegex(), 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                                                                            if (split.size < 3 && split.size > 1) {
                                                                                                                try {
                                                                                                                    var i = split[0]
                                                                                                                            .toInt()
                                                                                                                    if (i < 20) {
                                                                                                                        i *= 60
                                                                                                                        timeout = i + split[1]
                                                                                                                                .toInt()
                                                                                                                    }
                                                                                                                } catch (e: Exception) {
                                                                                                                    e.printStackTrace()
                                                                                                                    timeout = invalidDuration
                                                                                                                }

                                                                                                            }

                                                                                                            if (timeout > minDuration)
                                                                                                                track!!.durationMs = (timeout * 1000).toLong()
                                                                                                            else
                                                                                                                track!!.skip = true
                                                                                                        }
                                                                                                        continue
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    if (echr == 105) {
                                                                                        echr = inputStream.read()
                                                                                        if (echr == 116) {
                                                                                            echr = inputStream.read()
                                                                                            if (echr == 108) {
                                                                                                echr = inputStream.read()
                                                                                                if (echr == 101) {
                                                                                                    echr = inputStream.read()
                                                                                                    if (echr == 61) {
                                                                                                        echr = inputStream.read()
                                                                                                        if (echr == 34) {
                                                                                                            if (track != null && track!!.url != null
                                                                                                                    && track!!.artist == "<unknown>") {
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

                                                                                if (echr == 104) {
                                                                                    echr = inputStream.read()
                                                                                    if (echr == 114) {
                                                                                        echr = inputStream.read()
                                                                                        if (echr == 101) {
                                                                                            echr = inputStream.read()
                                                                                            if (echr == 102) {
                                                                                                echr = inputStream.read()
                                                                                                if (echr == 61) {
                                                                                                    echr = inputStream.read()
                                                                                                    if (echr == 34) {
                                                                                                        if (track == null || track!!.cover == null || track!!.url != null) continue
                                                                                                        track!!.url = AppConfig.getInstance().siteUrl + readUntil(inputStream, '"', 112)
                                                                                                        if (!track!!.url!!.contains(ConfigProvider.getInstance().decode("AlkFY5GUFBRMyBUNVRAHZoARa9wAKxkFK1gVL1lWUllSe1lA"))
                                                                                                                && track!!.durationMs > 0) {
                                                                                                            if (track!!.url!!.contains(AppConfig.getInstance().skipMarker)) {
                                                                                                                track!!.url = null
                                                                                                            } else if (track!!.url!!.contains(ConfigProvider.getInstance().decode("G1hQbt2UXQRNnQRYVNVTZkARPoVUKxUFYkgCL1wWEgVTIw1V"))) {
                                                                                                                if (track!!.url!!.contains(AppConfig.getInstance().adMarker)) {
                                                                                                                    // counted and flagged, but still added below
                                                                                                                    adCount++
                                                                                                                    track!!.skip = true
                                                                                                                }

                                                                                                                val videoId = track!!.url!!.split(ConfigProvider.getInstance().decode("G1hQbt2UXQRNnQRYVNVTZkARPoVUKxUFYkgCL1wWEgVTIw1V"))[1]
                                                                                                                track!!.setValue(-3, videoId)
                                                                                                                track!!.priority = 5
                                                                                                                out.add(track!!)
                                                                                                            } else {
                                                                                                                track!!.skip = true
                                                                                                            }
                                                                                                        } else {
                                                                                                            track!!.skip = true
                                                                                                        }
                                                                                                        continue
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }

                                                                                if (echr == 100) {
                                                                                    echr = inputStream.read()
                                                                                    if (echr == 97) {
                                                                                        echr = inputStream.read()
                                                                                        if (echr == 116) {
                                                                                            echr = inputStream.read()
                                                                                            if (echr == 97) {
                                                                                                echr = inputStream.read()
                                                                                                if (echr == 45) {
                                                                                                    echr = inputStream.read()
                                                                                                    if (echr == 114) {
                                                                                                        echr = inputStream.read()
                                                                                                        if (echr == 101) {
                                                                                                            echr = inputStream.read()
                                                                                                            if (echr == 100) {
                                                                                                                echr = inputStream.read()
                                                                                                                if (echr == 105) {
                                                                                                                    echr = inputStream.read()
                                                                                                                    if (echr == 114) {
                                                                                                                        echr = inputStream.read()
                                                                                                                        if (echr == 101) {
                                                                                                                            echr = inputStream.read()
                                                                                                                            if (echr == 99) {
                                                                                                                                echr = inputStream.read()
                                                                                                                                if (echr == 116) {
                                                                                                                                    echr = inputStream.read()
                                                                                                                                    if (echr == 45) {
                                                                                                                                        echr = inputStream.read()
                                                                                                                                        if (echr == 117) {
                                                                                                                                            echr = inputStream.read()
                                                                                                                                            if (echr == 114) {
                                                                                                                                                echr = inputStream.read()
                                                                                                                                                if (echr == 108) {
                                                                                                                                                    echr = inputStream.read()
                                                                                                                                                    if (echr == 61) {
                                                                                                                                                        echr = inputStream.read()
                                                                                                                                                        if (echr == 34) {
                                                                                                                                                            // look for the next href and keep it for the following page
                                                                                                                                                            var scanned = 0
                                                                                                                                                            while (scanned < 530012) {
                                                                                                                                                                scanned++
                                                                                                                                                                echr = inputStream.read()
                                                                                                                                                                if (echr == 104) {
                                                                                                                                                                    echr = inputStream.read()
                                                                                                                                                                    if (echr == 114) {
                                                                                                                                                                        echr = inputStream.read()
                                                                                                                                                                        if (echr == 101) {
                                                                                                                                                                            echr = inputStream.read()
                                                                                                                                                                            if (echr == 102) {
                                                                                                                                                                                echr = inputStream.read()
                                                                                                                                                                                if (echr == 61) {
                                                                                                                                                                                    echr = inputStream.read()
                                                                                                                                                                                    if (echr == 34) {
                                                                                                                                                                                        pendingUrl = AppConfig.getInstance().siteUrl + readUntil(inputStream, '"', 350)
                                                                                                                                                                                        break
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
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
                                                                                                        continue
                                                                                                    }
                                                                                                    if (echr == 116) {
                                                                                                        echr = inputStream.read()
                                                                                                        if (echr == 104) {
                                                                                                            echr = inputStream.read()
                                                                                                            if (echr == 117) {
                                                                                                                echr = inputStream.read()
                                                                                                                if (echr == 109) {
                                                                                                                    echr = inputStream.read()
                                                                                                                    if (echr == 98) {
                                                                                                                        echr = inputStream.read()
                                                                                                                        if (echr == 61) {
                                                                                                                            echr = inputStream.read()
                                                                                                                            if (echr == 34) {
                                                                                                                                val thumb = readUntil(inputStream, '"', 351)
                                                                                                                                if (thumb.contains(zalupy.JPG)) {
                                                                                                                                    track = Track(4)
                                                                                                                                    track!!.cover = normalizeUrl(rewriteLink(thumb))
                                                                                                                                    b = true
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
                                                                            ptr_links = 0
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
        return b
    }


    override fun resolveStream(track: Track, tryNum: Int): String? {

        val logger = StatsSender()
        val context = MyApp.getInstance().getWrappedContext()?:MyApp.getInstance()

        var sysUrlsOrder = WebPreferences.Companion.getInstance().ymValue
        if (tryNum > 0) {
            sysUrlsOrder = tryNum
        }

        // each decimal digit picks the next backend to try
        val urlsOrder :IntArray
        if (sysUrlsOrder > 0) {
            val s = sysUrlsOrder.toString()
            val len = s.length
            urlsOrder = IntArray(len)
            for (i in 0 until len) {
                urlsOrder[i] = Integer.parseInt(s[i].toString())
            }
        } else {
            urlsOrder = intArrayOf(1,2,3,4,5)
        }
        var sponsoredLink: String? = null
        val debugMessage = StringBuilder()
        for (anUrlsOrder in urlsOrder) {
            val type = anUrlsOrder
            when (type) {
                1 -> currentBackend = YtStreamResolver(zalupy)
                2 -> currentBackend = ScrobbleRequest(zalupy)
                3 -> currentBackend = WebTrackResolver(zalupy)
                4 -> currentBackend = StreamResolver(zalupy)
                5 -> currentBackend = TrackDownloader(zalupy)
                else -> currentBackend = YtStreamResolver(zalupy)
            }
            val lastFailedHelperInstanceTime = WebPreferences.Companion.getInstance().timestamps[currentBackend!!.index] ?: -1L
            val delta = System.currentTimeMillis() - lastFailedHelperInstanceTime

            if (delta < currentBackend!!.timeoutMs) {
                if (debugMessage.length > 0) {
                    debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                    debugMessage.append(ConfigProvider.getInstance().decode("T4xQexDVQIkawNEYV1FHMpARIglVKxkQW4AWL5lWQhlFYp1V"))
                    debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                }
                debugMessage.append(currentBackend!!.index)
                debugMessage.append(ConfigProvider.getInstance().decode("BtxER12VQQEYzRBYVdAGIpARPQFAKxkFXoVDL9ACYhgHcZVB"))
                debugMessage.append(zalupy.successCode)
                continue
            }

            if (!MyApp.getInstance().isOnline()) {
                return context.getString(R.string.no_connection)
            }


            sponsoredLink = currentBackend!!.buildQuery(track)


            if (track.streamUrl != null) {
                if (currentBackend!!.isValidTrack(track)) {
                    track.urlIndex = currentBackend!!.index
                    val dettValue = WebPreferences.Companion.getInstance().dettValue
                    if (dettValue?.contains(AppConfig.getInstance().statsMarker) == true && WebPreferences.Companion.getInstance().sdlEnabled) {
                        try {

                            val param = "?action=increment_success" + logger.separator + logger.packParam + MyApp.getInstance().packageName
                            val connection = logger.openConnection2(param)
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
                    logger.sendLog(51, (debugMessage.toString()
                            + ConfigProvider.getInstance().decode("U0BFLMmXVUEZyd0YVNwGdMFRY1lVKxESf0lVLtgWCwFSedVA")
                            + track.streamUrl) +
                            ConfigProvider.getInstance().decode("VoxRfp2AFJhZlE0ZVNlHXIFRZhlAKxEFe41WL9wCTpAHexQV")
                            + track.url +
                            ConfigProvider.getInstance().decode("UcRQYxDACZ0YgsUZV1VGfoARLgFBKxkEMlVXLtQDFw1Hc5gU")
                            + debugMessage)
                    track.streamUrl = null
                }
            } else if (sponsoredLink != null) {
                if (sponsoredLink == zalupy.noConnectionCode) {
                    return context.getString(R.string.no_connection)
                }


                if (sponsoredLink == zalupy.blockedCode) {
                    return AppConfig.getInstance().blockedMessage
                } else if (sponsoredLink == zalupy.successCode) {
                    val lastTs = System.currentTimeMillis()
                    WebPreferences.Companion.getInstance().timestamps[currentBackend!!.index] = lastTs

                    if (debugMessage.length > 0) {
                        debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                        debugMessage.append(ConfigProvider.getInstance().decode("T4xQexDVQIkawNEYV1FHMpARIglVKxkQW4AWL5lWQhlFYp1V"))
                        debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                    }
                } else if (sponsoredLink == zalupy.VIDEO_RESTRICTED) {
                    debugMessage.append(currentBackend!!.describe())
                    debugMessage.append(ConfigProvider.getInstance().decode("RohFMM2XORxY1NhZVd1QcIFRX51UKxEFXgAWLpwVE4wGc1FV"))
                    debugMessage.append(zalupy.VIDEO_RESTRICTED)

                } else if (sponsoredLink == zalupy.errorCode) {
                    debugMessage.append(currentBackend!!.describe())
                    debugMessage.append(ConfigProvider.getInstance().decode("RohFMM2XORxY1NhZVd1QcIFRX51UKxEFXgAWLpwVE4wGc1FV"))
                    debugMessage.append(zalupy.errorCode)
                    return context.getString(R.string.error)
                } else {
                    if (debugMessage.length > 0) {
                        debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                        debugMessage.append(ConfigProvider.getInstance().decode("T4xQexDVQIkawNEYV1FHMpARIglVKxkQW4AWL5lWQhlFYp1V"))
                        debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                    }
                    debugMessage.append(currentBackend!!.describe())
                    sponsoredLink = context.getString(R.string.error)
                }
            } else {
                if (debugMessage.length > 0) {
                    debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                    debugMessage.append(ConfigProvider.getInstance().decode("T4xQexDVQIkawNEYV1FHMpARIglVKxkQW4AWL5lWQhlFYp1V"))
                    debugMessage.append(ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"))
                }
                debugMessage.append(currentBackend!!.describe())
                sponsoredLink = context.getString(R.string.error)
            }

        }

        if (track.streamUrl == null) {
            logger.sendLog(logger.errorLogCode, debugMessage.toString())
        } else if (debugMessage.length > 0) {
            logger.sendLog(logger.infoLogCode, debugMessage.toString())

        }


        return sponsoredLink
    }

    /**
     * Reads bytes up to the delimiter, the end of the stream or the limit and decodes them as UTF-8
     */
    @Throws(IOException::class)
    fun readUntil(inStr: InputStream, needle: Char, limit: Int): String {
        val temp = ByteArray(limit)
        var c = 0
        var ptr_ = 0
        c = inStr.read()
        while (c != needle.toInt() && c != -1) {
            temp[ptr_] = c.toByte()
            ptr_++
            if (ptr_ == limit) break
            c = inStr.read()
        }
        val dst = Arrays.copyOf(temp, ptr_)
        return String(dst, charset("UTF-8"))
    }

    inner class ResponseCodes {
        var streamUrl = RandomUserAgent()

        init {
            ConfigProvider.getInstance().decode("G5EQf9TVBVUZ5VUNVFwQYkARW1ABKx0QPp1WL5VWYhFGZ5QV")
        }

        var timeoutMessage = ConfigProvider.getInstance().decode("DdBTIkTUDJxZkYBNVFwQXMFRW9FWKx0EK1lDL5FXCglFJsVU")

        init {
            ConfigProvider.getInstance().decode("Bx0ERtzBOlUM0dhZVRwHIlARYpFBKxERI9QCLlVWHoVGexwB")
            ConfigProvider.getInstance().decode("D9BEQt2BQc0alskZVJVTZoARXpAUKxERKt1WLxlVQ9lFJoQU")
            ConfigProvider.getInstance().decode("OpkQZx2XHRhY4ZhMVZwHIlAReR1BKxUQfogDL1lXCM1SOolB")
            ConfigProvider.getInstance().decode("Pl0QM02VDNBY2dBZVZAGLlARKUlVKxEFI51WLpgWA8VTZxFU")
            ConfigProvider.getInstance().decode("F5BRehmVXkkN0N0bVFwSfMFRMU1AKxUFbkgXLtlWE8lSfhlV")
            ConfigProvider.getInstance().decode("OdhQepmAFhUY2tUMVF1GNNFRdhlAKxUEbgwVLFlWXNlSZp1B")
            ConfigProvider.getInstance().decode("P5xQaxzASEEYkI0YVdFTMlARKoVVKxkEN9lWLtFDXhFGbl1B")
            ConfigProvider.getInstance().decode("ElBQbxmXFlEMjEBZVx1HboARe9lUKxURM9wVLhgWF0wTJcVU")
            ConfigProvider.getInstance().decode("VYRQR9WUQckM4JkYVZQGKNFRcRlUKxUSMxlDLFVXT91TOsFA")
        }

        var JPG = ConfigProvider.getInstance().decode("H1kQQtGBENhYzBEYV11QMpARaV1VKxUFZ4wVLxFXFkATbxFA")

        init {
            ConfigProvider.getInstance().decode("U0EEL4zBElUZyFBZVRASaIFRWp1BKxUEXwlDLxFCXhFHPswV")
        }

        var title = ConfigProvider.getInstance().decode("El0QK8GAHdEYgIENVdlSWoARKwFAKx0QZslVL9wWA4lGbpgV")

        init {
            val apiUrl = AppConfig.getInstance().apiHost + ConfigProvider.getInstance().decode("P5URIMGVQUBM4RBYVNwTLlARL8FWKxkQK9VWLhVXFoFTY5wU")
            ConfigProvider.getInstance().decode("U4EEdtDVEdUZ2pkbVdFHKJFRY9VWKxkRLtlVLtQXVNFSVlQB")
        }

        val VIDEO_RESTRICTED = ConfigProvider.getInstance().decode("BphQMk2ATEEYiMkZV11HdkARP8ABKx0QX8lXLxVWHI1TVlgB")
        val blockedCode = ConfigProvider.getInstance().decode("VcRRep2VGdka0tENVFgQfkARKkVBKxURMhgDL5VXU9VHf5FU")
        val noConnectionCode = ConfigProvider.getInstance().decode("GdxFcxWVAVRMjckNVRQTeMFRKggVKxURMV1WL1FCSlgGU1QU")
        val successCode = ConfigProvider.getInstance().decode("CpxEf9WUHRRYkMEYVNwHfoARMsVVKxESMhQWLF1XE8lSZxlV")
        val pendingCode = ConfigProvider.getInstance().decode("RwxFexGBAVxNyVkZVdAGPNFRXlQBKxUEMxVDLpwWQtFGV1FU")
        val errorCode = ConfigProvider.getInstance().decode("C5kFPMmUGBhM2Z0ZVZFHPNFRcVVBKxUEM9wVLBFXHIVGJcFA")
        val unsupportedCode = ConfigProvider.getInstance().decode("F5xFdhjAABkakQxYVdFHcMFRM81AKx0Rag1WL9wVE0wTUpVB")
    }

}
