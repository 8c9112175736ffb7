/*
 * Resolves a Track to a download link through a chain of blocking HTTP posts made with the
 * inherited api and call, writing each step's status into the inherited buffer. On success it
 * returns null and sets track.streamUrl; in every other case it returns a string from sharedConfig
 * or an exception message. fetchStream builds form fields and headers from RequestParams.
 * parseResponse turns each JSON-like reply into positional fields: slot 8 is the token, and slots
 * 0, 2 and 4 feed the follow-up request. postForm then sends that token to the server named in
 * ServerSettings, which can be rewritten to the other server after a redirect. Any blocking step
 * can be interrupted through the shared isCancelled flag; each check clears the flag and returns
 * blockedCode.
 */
package app.net.client

import app.diagnostics.ConnectionInfo
import app.model.Track
import app.AppConstants
import app.net.settings.ServerSettings
import app.util.toInputStream
import app.util.toStringBody
import com.zendarix.payalnik.api.servers.youtu.YTS
import com.zendarix.payalnik.util.strings.ConfigProvider
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.HashMap

/**
 * Resolves a download link for a Track in up to four POSTs: a search, an optional follow-up when
 * the search yields no token, a form post with that token, and one retry on the other server after
 * a 302. The page in the last reply is scanned for a link, which is stored in track.streamUrl.
 */
class ScrobbleRequest(codes: YTS.ResponseCodes) : YtHelperBase(codes, 2) {

    /**
     * Holds the final page while it is read line by line. It is reset at the start and before
     * reading, and cleared in finally on every path except a pending cancellation.
     */
    var responseBody: String = ""

    /**
     * Created with this object, so every decode call in RequestParams runs once per
     * ScrobbleRequest rather than once per fetch.
     */
    val params: RequestParams = RequestParams()

    /**
     * Returns null after the page scan finishes, even when no link matched. Otherwise it returns
     * blockedCode, VIDEO_RESTRICTED, noConnectionCode, timeoutMessage or an exception message. The
     * finally block can replace any of these with blockedCode.
     */
    override fun fetchStream(track: Track): String? {
        responseBody = ""
        // Both the search post and the follow-up post go to this same URL; only postForm uses a
        // different one.
        val searchUrl: String = params.searchUrl
        // Each log entry starts with the raw track path, so every status appended later can be
        // matched to its track.
        buffer.append(track.path).append(sharedConfig.logSeparator)
        try {
            // Only the track path is URL-encoded here; the other values are sent as decoded.
            // Fourteen fixed pairs plus the query and step pairs give seventeen entries.
            val scrobbleParams = ArrayList<Pair<String, String>>().apply {
                add(Pair(params.firstParamName, params.firstParamValue))
                add(Pair(params.secondParamName, params.secondParamValue))
                add(Pair(params.thirdParamName, params.thirdParamValue))
                add(Pair(params.fourthParamName, params.fourthParamValue))
                add(Pair(params.fifthParamName, params.fifthParamValue))
                add(Pair(params.sixthParamName, params.sixthParamValue))
                add(Pair(params.seventhParamName, params.seventhParamValue))
                add(Pair(params.eighthParamName, params.eighthParamValue))
                add(Pair(params.ninthParamName, params.ninthParamValue))
                add(Pair(params.tenthParamName, params.tenthParamValue))
                add(Pair(params.eleventhParamName, params.eleventhParamValue))
                add(Pair(params.twelfthParamName, params.twelfthParamValue))
                add(Pair(params.thirteenthParamName, params.thirteenthParamValue))
                // URLEncoder uses form encoding, so a path such as a b&c is sent as a+b%26c.
                add(Pair(params.searchQueryParamName, URLEncoder.encode(track.path, "UTF-8")))
                add(Pair(params.fifteenthParamName, params.fifteenthParamValue))
                add(Pair(params.sixteenthParamName, params.sixteenthParamValue))
                add(Pair(params.stepParamName, params.searchStepValue))
            }
            // A user agent is picked anew for each header map, so the first and second requests
            // may carry different agents.
            val headers = HashMap<String, String>().apply {
                put(AppConstants.AppConfig.userKeyHeader, params.userKey)
                put(params.titleKey, params.serviceUrl)
                put(AppConstants.AppConfig.userAgentHeader, sharedConfig.userAgents.pickUserAgent())
                put(AppConstants.AppConfig.signatureHeader, params.signatureKey)
                put(AppConstants.AppConfig.methodHeader, params.methodKey)
                put(AppConstants.AppConfig.timestampHeader, params.timestampKey)
                put(AppConstants.AppConfig.extraHeader, AppConstants.AppConfig.extraHeaderValue)
            }
            // Stored in the inherited call field so that the later cancel() calls and postForm act
            // on the latest request.
            call = api.postBody(
                headers,
                searchUrl,
                RequestBody.create(MediaType.parse(params.contentType), scrobbleParams.toStringBody())
            )

            // As with the later requests, a failure here that is not a cancellation propagates
            // to the outer catch blocks.
            val response: Response<ResponseBody>? = try {
                // execute blocks this thread until the reply arrives or an exception is thrown.
                call!!.execute()
            } catch (e: Exception) {
                // A cancellation surfaces as an exception from execute. The flag is cleared before
                // returning, so the finally block does not see it again.
                if (isCancelled) {
                    isCancelled = false
                    return sharedConfig.blockedCode
                }
                throw e
            }
            // Logs the status of the search reply before its body is parsed.
            buffer.append(ConfigProvider.getInstance().decode("FhRRdpmVPBUY3FxYVd1QcoARKgQBKx0EMtFXLxwXRlVTO0lV"))
                .append(response?.code())
                .append(sharedConfig.logSeparator)
            // parseResponse closes this stream. Later reads must go through parts, not the stream.
            var stream: InputStream? = response?.toInputStream()
            var parts = parseResponse(stream)
            // If the reply gives fewer than nine fields, this index throws
            // ArrayIndexOutOfBoundsException, and the generic catch returns its message.
            var resultToken: String? = parts[8]

            // A token counts as missing when it is empty or equals the same encoded constant used
            // for several parameter values. The null test never matches, because the array holds
            // only non-null strings.
            if (resultToken == null ||
                resultToken == ConfigProvider.getInstance().decode("WsUQf1mXPdhanQxMVJ1HYoARIkAVKxURKllVL1lVRllSOkAA") ||
                resultToken == ""
            ) {
                // no token in the first answer: send the follow-up request built from its fields
                try {
                    // The finished first call is cancelled before the field is reused; any
                    // exception is only printed.
                    call?.cancel()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The list is reused and rebuilt with the step changed to the convert value and
                // with fields taken from the first reply.
                scrobbleParams.clear()
                scrobbleParams.add(Pair(params.stepParamName, params.convertStepValue))
                scrobbleParams.add(Pair(params.eighthParamName, params.eighthParamValue))
                scrobbleParams.add(Pair(params.convertQueryParamName, URLEncoder.encode(track.path, "UTF-8")))
                scrobbleParams.add(Pair(params.tenthParamName, params.tenthParamValue))
                scrobbleParams.add(Pair(params.twelfthParamName, params.twelfthParamValue))
                val serverUrl = parts[2]
                scrobbleParams.add(Pair(params.serverParamName, serverUrl))
                scrobbleParams.add(Pair(params.convertParamName, params.convertParamValue))
                // Slot 4 is form-encoded like the track path; slot 0 below is sent as parsed.
                scrobbleParams.add(Pair(params.titleParamName, URLEncoder.encode(parts[4], "UTF-8")))
                scrobbleParams.add(Pair(params.fifteenthParamName, params.fifteenthParamValue))
                scrobbleParams.add(
                    Pair(params.serverUrlParamName, URLEncoder.encode(serverUrl.replace("\\", ""), "UTF-8"))
                )
                scrobbleParams.add(Pair(params.resultIdParamName, parts[0]))
                scrobbleParams.add(Pair(params.thirdParamName, params.thirdParamValue))
                scrobbleParams.add(Pair(params.thirdParamName, params.thirdParamValue))
                scrobbleParams.add(Pair(params.fourthParamName, params.fourthParamValue))
                scrobbleParams.add(Pair(params.fifthParamName, params.fifthParamValue))
                scrobbleParams.add(Pair(params.sixteenthParamName, params.sixteenthParamValue))
                scrobbleParams.add(Pair(params.thirteenthParamName, params.thirteenthParamValue))
                scrobbleParams.add(Pair(params.ninthParamName, params.ninthParamValue))
                scrobbleParams.add(Pair(params.sixthParamName, params.sixthParamValue))
                scrobbleParams.add(Pair(params.seventhParamName, params.seventhParamValue))
                scrobbleParams.add(Pair(params.firstParamName, params.firstParamValue))
                scrobbleParams.add(Pair(params.secondParamName, params.secondParamValue))
                // The headers match the first request plus convertHeader.
                headers.clear()
                headers[AppConstants.AppConfig.userKeyHeader] = params.userKey
                headers[params.titleKey] = params.serviceUrl
                headers[AppConstants.AppConfig.userAgentHeader] = sharedConfig.userAgents.pickUserAgent()
                headers[AppConstants.AppConfig.signatureHeader] = params.signatureKey
                headers[AppConstants.AppConfig.methodHeader] = params.methodKey
                headers[AppConstants.AppConfig.timestampHeader] = params.timestampKey
                headers[AppConstants.AppConfig.extraHeader] = AppConstants.AppConfig.extraHeaderValue
                headers[AppConstants.AppConfig.convertHeader] = params.convertHeaderValue
                call = api.postBody(
                    headers,
                    searchUrl,
                    RequestBody.create(MediaType.parse(params.contentType), scrobbleParams.toStringBody())
                )

                // Cancellation is handled as in the first request. Any other exception goes to the
                // outer catches.
                val retryResponse = try {
                    call!!.execute()
                } catch (e: Exception) {
                    if (!isCancelled) {
                        throw e
                    }
                    isCancelled = false
                    return sharedConfig.blockedCode
                }
                // Logs the follow-up status under its own label so the two attempts can be told
                // apart.
                buffer.append(ConfigProvider.getInstance().decode("A1RQKkjAOdRYxpUMVNQGLlARap1UKxUFao1WL9lWV1gHUlVU"))
                    .append(retryResponse.code())
                    .append(sharedConfig.logSeparator)
                // stream now refers to the second reply, which parseResponse closes as well.
                stream = retryResponse.toInputStream()
                // If this reply is shorter than nine fields, reading slot 8 throws, just as on the
                // first attempt.
                parts = parseResponse(stream)
                resultToken = parts[8]
            }

            // After at most two attempts, a missing token ends the lookup as restricted, with no
            // form post.
            if (resultToken == null ||
                resultToken == ConfigProvider.getInstance().decode("WsUQf1mXPdhanQxMVJ1HYoARIkAVKxURKllVL1lVRllSOkAA") ||
                resultToken == ""
            ) {
                return sharedConfig.VIDEO_RESTRICTED
            }
            // The status in slot 1 is compared with a decoded value. Only a match leads to
            // checking slot 17, which throws if the reply has fewer than 18 fields.
            if (parts[1] != null &&
                parts[1] == ConfigProvider.getInstance().decode("DdxRMwTVPJhZgs0bVdVTdoARYp1BKxEQesFWLpFDE8VHUlVU")
            ) {
                // Slot 17 is searched for a decoded marker; a hit also counts as restricted.
                val details = parts[17]
                val marker = ConfigProvider.getInstance().decode("F5BEYtzVDdxZ5BBZVRgTLpARK4QVKxEFYwlVLFlWT5FHYtlV")
                if (details.contains(marker)) {
                    return sharedConfig.VIDEO_RESTRICTED
                }
            }
            // The stream was already closed in parseResponse; the exception from this second
            // close, if any, is only printed.
            if (stream != null) {
                try {
                    stream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            try {
                // The last search call is cancelled before postForm overwrites the call field.
                call?.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Cleared so that the list passed to postForm holds only the token pair it appends.
            scrobbleParams.clear()

            // reply is the response of the single form post, or of the fallback post after a 302.
            val reply: Response<ResponseBody> = try {
                // This server choice is shared state; a successful fallback below changes it for
                // later fetches.
                val server = ServerSettings.instance.server
                var result = postForm(scrobbleParams, resultToken, server)
                // Only 302 triggers the fallback. Other codes, including other redirects, pass
                // straight to the page read.
                if (result.raw().code() == 302) {
                    buffer.append(ConfigProvider.getInstance().decode("GxhRcxmUXUxN0R0YVVlTdoARXpABKx0Ee8gXLtgXS1wGU9VA"))
                        .append(server)
                        .append(sharedConfig.logSeparator)
                    // redirected: switch to the other server
                    val fallback = if (server == AppConstants.AppConfig.primaryServer) {
                        AppConstants.AppConfig.secondaryServer
                    } else {
                        AppConstants.AppConfig.primaryServer
                    }
                    // postForm added the token pair to this list on the first call, so without
                    // clearing it the token would be sent twice.
                    scrobbleParams.clear()
                    result = postForm(scrobbleParams, resultToken, fallback)
                    buffer.append(ConfigProvider.getInstance().decode("AZBRatWUFdBMncRYVdVTfIFRYp1UKxERPllWLpgCQp1SYtgA"))
                        .append(result.code())
                        .append(sharedConfig.logSeparator)
                    // Only a 200 makes the fallback server the stored choice. With any other code
                    // the setting stays the same, but that reply is still read.
                    if (result.code() == 200) {
                        ServerSettings.instance.server = fallback
                    }
                }
                // A second 302 is not followed; its body is scanned as is.
                result
            } catch (e: Exception) {
                // Exceptions that are not cancellations reach the outer handlers, for example the
                // no-connection and timeout catches.
                if (!isCancelled) {
                    throw e
                }
                isCancelled = false
                return sharedConfig.blockedCode
            }

            // readLine strips line terminators, so responseBody is the page with every line break
            // removed.
            val reader = BufferedReader(InputStreamReader(reply.toInputStream()))
            responseBody = ""
            while (true) {
                val line = reader.readLine() ?: break
                // Cancellation is checked once per line. The line that was just read is discarded
                // and the reader closed.
                if (isCancelled) {
                    isCancelled = false
                    try {
                        reader.close()
                    } catch (e: Exception) {
                        // ignored
                    }
                    return sharedConfig.blockedCode
                }
                responseBody += line
            }
            // Logs the final status and the page length in characters, not bytes.
            buffer.append(ConfigProvider.getInstance().decode("W4ETeN2AFNBZ3BUMVFwTKlARdVVUKxkFd0FXLp1CXNlFJgFA"))
                .append(reply.code())
                .append(ConfigProvider.getInstance().decode("S8BRfN2AENxZ1ZBZVZ1QYkARNoVVKxURM5gXLhFXUlwHcZlA"))
                .append(responseBody.length)
            // The page is re-encoded as UTF-8 so that it can be matched byte by byte against the
            // ASCII marker below.
            val byteStream = ByteArrayInputStream(responseBody.toByteArray(Charsets.UTF_8))
            var scanned = 0
            // scanned counts loop passes, not bytes. Each pass reads one byte plus whatever the
            // comparison chain reads before a mismatch, so the cap can let more bytes than its
            // value be consumed.
            while (scanned < 150347) {
                scanned++
                if (isCancelled) {
                    isCancelled = false
                    try {
                        byteStream.close()
                    } catch (e: Exception) {
                        // ignored
                    }
                    return sharedConfig.blockedCode
                }
                // read returns -1 at the end of the bytes, which ends the scan with no link.
                val read = byteStream.read()
                if (read < 0) {
                    break
                }
                // bytes of: download-button" href="http
                if (read == 100 &&
                    byteStream.read() == 111 &&
                    byteStream.read() == 119 &&
                    byteStream.read() == 110 &&
                    byteStream.read() == 108 &&
                    byteStream.read() == 111 &&
                    byteStream.read() == 97 &&
                    byteStream.read() == 100 &&
                    byteStream.read() == 45 &&
                    byteStream.read() == 98 &&
                    byteStream.read() == 117 &&
                    byteStream.read() == 116 &&
                    byteStream.read() == 116 &&
                    byteStream.read() == 111 &&
                    byteStream.read() == 110 &&
                    byteStream.read() == 34 &&
                    byteStream.read() == 32 &&
                    byteStream.read() == 104 &&
                    byteStream.read() == 114 &&
                    byteStream.read() == 101 &&
                    byteStream.read() == 102 &&
                    byteStream.read() == 61 &&
                    byteStream.read() == 34 &&
                    byteStream.read() == 104 &&
                    byteStream.read() == 116 &&
                    byteStream.read() == 116 &&
                    byteStream.read() == 112
                ) {
                    // Whatever readUntil returns is appended to linkPrefix. On null the track
                    // keeps its previous streamUrl, and the scan stops after the first match
                    // either way.
                    val link = readUntil(byteStream, '"', 500)
                    // The track object is the only output of a successful lookup, since the method
                    // then returns null.
                    if (link != null) {
                        track.streamUrl = AppConstants.AppConfig.linkPrefix + link
                    }
                    break
                }
            }
            // Reached both after a match and when the bytes or the loop cap run out.
            try {
                byteStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // null signals that no error occurred; callers must check track.streamUrl to learn
            // whether a link was found.
            return null
        } catch (e: UnknownHostException) {
            // Both connection failures map to the same code. SocketTimeoutException is not a
            // SocketException, so it reaches its own catch below.
            return sharedConfig.noConnectionCode
        } catch (e: SocketException) {
            return sharedConfig.noConnectionCode
        } catch (e: SocketTimeoutException) {
            // timeoutMessage goes into the log twice, followed by a connection summary, and is
            // also the value returned.
            buffer.append(sharedConfig.timeoutMessage)
                .append(sharedConfig.timeoutMessage)
                .append(ConnectionInfo().summary())
            return sharedConfig.timeoutMessage
        } catch (e: Exception) {
            e.printStackTrace()
            // Falls back to toString when the exception has no message, so the result is never
            // null here, although the log may record null.
            val message = e.message ?: e.toString()
            buffer.append(ConfigProvider.getInstance().decode("CtEEahTUUEkZxBkMVZAHbMFRI81UKxEFNhgXL1wDTN1Sa91V"))
                .append(e.message)
            return message
        } finally {
            // a cancellation overrides whatever result the request produced
            if (isCancelled) {
                // A return in finally discards whatever the try or catch was about to return, and
                // skips clearing responseBody.
                isCancelled = false
                return sharedConfig.blockedCode
            }
            responseBody = ""
        }
    }

    /**
     * Appends the token pair to the caller's list, so callers must clear that list before reuse.
     * It then sends one blocking request and returns its response; exceptions propagate to the
     * caller. Its headers use clientAgentHeader instead of the userKey and title headers of the
     * search requests.
     */
    fun postForm(
        postData: ArrayList<Pair<String, String>>,
        token: String,
        server: String
    ): Response<ResponseBody> {
        postData.add(Pair(ConfigProvider.getInstance().decode("RchFZx2BDZEYxt0bVRlSckARf1QBKxESW41XL1VWWlATddVA"), token))
        val headers = HashMap<String, String>()
        headers[AppConstants.AppConfig.clientAgentHeader] = params.userAgent
        headers[AppConstants.AppConfig.userAgentHeader] = sharedConfig.userAgents.pickUserAgent()
        headers[AppConstants.AppConfig.timestampHeader] = params.timestampKey
        headers[AppConstants.AppConfig.methodHeader] = params.methodKey
        headers[AppConstants.AppConfig.signatureHeader] = params.signatureKey
        headers[AppConstants.AppConfig.extraHeader] = AppConstants.AppConfig.extraHeaderValue
        headers[AppConstants.AppConfig.convertHeader] = params.convertHeaderValue
        // Only postServer receives the list as a body. Every other server gets the token appended
        // to formUrl after a decoded separator, and the list is not sent.
        call = if (server == AppConstants.AppConfig.postServer) {
            val url = params.formUrl
            val body: RequestBody = RequestBody.create(
                MediaType.parse(params.contentType),
                postData.toStringBody()
            )
            api.postBody(headers, url, body)
        } else {
            api.postForm(
                params.formUrl + ConfigProvider.getInstance().decode("S4kFPkGUBhkNzRhYVBQTeoARblgUKxUSZUlVLBVXTlwHdpAV") + token,
                headers
            )
        }
        // The call is stored before execute, so a cancel issued meanwhile applies to this request.
        return call!!.execute()
    }

    /**
     * Reads the whole stream and keeps only the text after the last '{'. It strips a decoded
     * substring and the final two characters, then splits on a decoded separator. Each piece is
     * reduced to what follows its first ':'. Fields keep their order, which is what the fixed
     * slots in fetchStream depend on.
     */
    fun parseResponse(stream: InputStream?): Array<String> {
        // A null stream yields an empty array and nothing is logged.
        stream ?: return emptyArray()
        val sb = StringBuilder()
        val reader = BufferedReader(InputStreamReader(stream))
        var line: String?
        while (reader.readLine().also { line = it } != null) {
            sb.append(line)
        }
        val text = sb.toString()
        // Text without '{' is kept whole, since lastIndexOf gives -1 and the start becomes 0.
        // Otherwise anything up to the last brace is dropped. For example, x{a}{b:1} keeps b:1}.
        val lastObject = text.substring(text.lastIndexOf('{') + 1)
        val replaced = lastObject.replace(
            ConfigProvider.getInstance().decode("T0EFYh2UOdxY4ZUNVBwHIpARapwUKxURLl1VL9lVUxlFatgU"),
            ""
        )
        // Text shorter than two characters makes this substring throw
        // StringIndexOutOfBoundsException, which reaches fetchStream's generic catch.
        val fields = replaced.substring(0, replaced.length - 2)
        // The decoded separator is compiled as a regular expression, and trailing empty pieces are
        // dropped, so the array can be shorter than the slots read by fetchStream.
        val parts = fields.split(
            ConfigProvider.getInstance().decode("SkUTM8mXFR0YlskZVxlQfoARWpwAKxERaQlXLt1DQtVTPwlW").toRegex()
        ).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in parts.indices) {
            val part = parts[i]
            val cleaned = part.replace(
                ConfigProvider.getInstance().decode("GZBRQxTUHNRM4BkZVRlQbkARf1QBKxERaowWLplXV1lFJ0AU"),
                ""
            )
            // name:abc:d gives abc:d and abc: gives an empty string. A piece with no colon stays
            // whole, because indexOf returns -1 and the start becomes 0.
            parts[i] = if (cleaned.indexOf(':') + 1 >= cleaned.length) "" else cleaned.substring(cleaned.indexOf(':') + 1)
        }
        // The joined field text is logged before splitting, so the log shows the reply as the
        // slots were read from it.
        buffer.append(ConfigProvider.getInstance().decode("RYRQLwTUQUhM5dkNVBFHPJFRLsFVKxkQL1VCL1ACAsVGZ1AA"))
        buffer.append(fields)
        buffer.append(sharedConfig.logSeparator)
        // Only a close failure is caught; read errors above propagate to the caller.
        try {
            // The stream is closed here, so callers must not read it again; fetchStream's later
            // close is a second close of the same stream.
            stream.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return parts
    }

    /**
     * Every value is computed once, when the enclosing request is built. Some encoded strings
     * repeat: the query names of both steps share one, convertParamName equals eleventhParamName,
     * and one value recurs for many parameters. Changing one entry therefore does not change its
     * twins.
     */
    inner class RequestParams {
        val titleKey = ConfigProvider.getInstance().decode("BpUEY9zBBZUYlYhZVx1HYIFRKgFUKxUFf0QWLt1DCMFSJoAU")
        /**
         * signatureKey and formUrl both extend this prefix, so changing it changes
         * both.
         */
        val serviceUrl = AppConstants.AppConfig.urlScheme + AppConstants.AppConfig.urlHost +
                AppConstants.AppConfig.urlDomainEnd + ConfigProvider.getInstance().decode("CdBTIgGBXIEMjcRZVZ1QPJFRXpgAKxUSd0gWLxwWD41TIgVV")
        /**
         * Uses the same scheme, host and domain as serviceUrl but not serviceUrl itself, so a
         * change to serviceUrl's suffix does not move the search endpoint.
         */
        val searchUrl = AppConstants.AppConfig.urlScheme + AppConstants.AppConfig.urlHost +
                AppConstants.AppConfig.urlDomainEnd + ConfigProvider.getInstance().decode("TgBTYpWUClUYgYhMVNwTekARf9FUKx0EboVDL1lCS5lGZtwU") +
                ConfigProvider.getInstance().decode("TkUTP4TVTIkYnU0bVBVSdIFRLogAKxUSK9wWLhwDA01SU1gA")
        val userKey = ConfigProvider.getInstance().decode("Gp0EP42UHd0N2FhbVZASfIFRMggUKxERakFXL1FCV11SLglV")
        /**
         * MediaType.parse reads this for every body that is built, so an unparsable value affects
         * all posts.
         */
        val contentType = ConfigProvider.getInstance().decode("S4RTctzUQAUMlYhYVR1QIJFRNkgAKxkQfkVCLl1XXNVTchFA")
        val signatureKey = serviceUrl + ConfigProvider.getInstance().decode("EhhRc1mVPREMjokYVZ1TPpARct1VKx0ENhwVL9FWX5lHIclB")
        val methodKey = ConfigProvider.getInstance().decode("Ts0FMsjXVcRYlExbVZFTMpARP81AKx0QXUVXLtAWAgAHM41U")
        val timestampKey = ConfigProvider.getInstance().decode("UokFMk2UFhEM3BUYVdgTLpARL8AWKxkQcolCLxlWC01HIwAA")
        /**
         * postForm posts to this URL as is for postServer, and appends the separator and token to
         * it for every other server.
         */
        val formUrl = serviceUrl + ConfigProvider.getInstance().decode("ExRRYlzUABhZkEUYVFgSYMFRZ5FUKxUFPxlVLplVD0FSYtVU")
        val userAgent = ConfigProvider.getInstance().decode("BpRRKs2VFJkZ2BUMVFFSZkARbpFAKxkEbggDLxlVCMFSIo1U")
        val firstParamName = ConfigProvider.getInstance().decode("DtkFKwzXUAxanYEZVBgTLJFRb5QWKxkEYQVXLhlCDM1SUxlA")
        val firstParamValue = ConfigProvider.getInstance().decode("A1hRbp2XDFUMkUEZVdlScMFRctFAKxURbglVLxQXA8VHUdVV")
        val secondParamName = ConfigProvider.getInstance().decode("SkxQRpmVUUkYyNUNVdwQPlARYVFWKxERboVDLtwCQhlHdl1W")
        val secondParamValue = ConfigProvider.getInstance().decode("PdhFbJmAHVhawZxYVJ1TPJFRf9FWKxUFN5AWLtQXEoFGP0QV")
        val thirdParamName = ConfigProvider.getInstance().decode("RsBTa1GUDdUZ2FxZVBFGfoARaRlVKxkEZ8QDL1VXStVHO8VA")
        val thirdParamValue = ConfigProvider.getInstance().decode("WsUQf1mXPdhanQxMVJ1HYoARIkAVKxURKllVL1lVRllSOkAA")
        val fourthParamName = ConfigProvider.getInstance().decode("R0RTKwmAUQxN5RBNVRQSMlARapQBKx0QL9ADLxwCQ1gHd5VB")
        val fourthParamValue = ConfigProvider.getInstance().decode("WsUQf1mXPdhanQxMVJ1HYoARIkAVKxURKllVL1lVRllSOkAA")
        val fifthParamName = ConfigProvider.getInstance().decode("R4kRR9DUBVRNwRBNVBASXkARdlVWKx0QaogDLxwVRhwFe9FU")
        val fifthParamValue = ConfigProvider.getInstance().decode("ElEQPg2AGF0Y0t0bVR1TINFRftVUKx0QdoQDLxwWU11GYd1V")
        val sixthParamName = ConfigProvider.getInstance().decode("T0UTQ9TBOVRMwF0bVdgSNNFRMwlUKxUFZ0VCLxwWUlFTdhFU")
        val sixthParamValue = ConfigProvider.getInstance().decode("PdhFbJmAHVhawZxYVJ1TPJFRf9FWKxUFN5AWLtQXEoFGP0QV")
        val seventhParamName = ConfigProvider.getInstance().decode("DxUQQJmVXchMgExbVN1TcIFRMsVVKx0QKhVWLpAXTpwTal1W")
        val seventhParamValue = ConfigProvider.getInstance().decode("PdhFbJmAHVhawZxYVJ1TPJFRf9FWKxUFN5AWLtQXEoFGP0QV")
        val eighthParamName = ConfigProvider.getInstance().decode("GdhQaxjUXIRNlI0MVxVTbkARb1gVKxURes1XL1lXQllHOoFV")
        val eighthParamValue = ConfigProvider.getInstance().decode("VYRQR9WUQckM4JkYVZQGKNFRcRlUKxUSMxlDLFVXT91TOsFA")
        val ninthParamName = ConfigProvider.getInstance().decode("T4URclGVBhEM1ZkZVZ1HdoARMoAUKx0QdklXLFFWQ5wHfhVB")
        val ninthParamValue = ConfigProvider.getInstance().decode("PdhFbJmAHVhawZxYVJ1TPJFRf9FWKxUFN5AWLtQXEoFGP0QV")
        val tenthParamName = ConfigProvider.getInstance().decode("H1RQL8zBTQhZytUYVR1SfkARNgABKxUEY4VWL11XSpQTLkVU")
        val tenthParamValue = ConfigProvider.getInstance().decode("V4kQK02VSURZloUZVdwHZoARMo1AKx0QN5AXLxQWShlSY1VB")
        val eleventhParamName = ConfigProvider.getInstance().decode("W0REdJWUClkMkQUNVN1HfoARIQ1BKxUFP1gDL11VQx1TP0gV")
        val eleventhParamValue = ConfigProvider.getInstance().decode("WsUQf1mXPdhanQxMVJ1HYoARIkAVKxURKllVL1lVRllSOkAA")
        val twelfthParamName = ConfigProvider.getInstance().decode("HZhRQ92UOZkY4dhMVZlSNpARfh1AKxURI5wWL1wCDkgScd1U")
        val twelfthParamValue = ConfigProvider.getInstance().decode("ElBQbxmXFlEMjEBZVx1HboARe9lUKxURM9wVLhgWF0wTJcVU")
        val thirteenthParamName = ConfigProvider.getInstance().decode("O9RTPkTVSMxawtEYVNAHdkARLkVBKxUQY0VDLlFWTJVGMoAU")
        val thirteenthParamValue = ConfigProvider.getInstance().decode("PdhFbJmAHVhawZxYVJ1TPJFRf9FWKxUFN5AWLtQXEoFGP0QV")
        val searchQueryParamName = ConfigProvider.getInstance().decode("V0UTL4DVBJhMkMEYVNQSeMFRd91AKxkQI1FDL9VDC4wHb1gB")
        val fifteenthParamName = ConfigProvider.getInstance().decode("A5ERYhzAGZ0Z4BBZVBgTfkARbhQBKx0QeoFWLB1XYhgSVZVB")
        val fifteenthParamValue = ConfigProvider.getInstance().decode("PdhFbJmAHVhawZxYVJ1TPJFRf9FWKxUFN5AWLtQXEoFGP0QV")
        val sixteenthParamName = ConfigProvider.getInstance().decode("V4URRt2BCNUZlckMVdFHYkARY5QWKxEFbw1CLt1WYhATY91V")
        val sixteenthParamValue = ConfigProvider.getInstance().decode("WsUQf1mXPdhanQxMVJ1HYoARIkAVKxURKllVL1lVRllSOkAA")
        /**
         * One step name is used by both requests; only the value differs, searchStepValue first
         * and convertStepValue in the follow-up.
         */
        val stepParamName = ConfigProvider.getInstance().decode("D5xEdN2BBBEM1V0ZVBFGPJFRKkVWKxESYkwVL9FXUllGO4FA")
        val searchStepValue = ConfigProvider.getInstance().decode("FxxQMsDAHlUYkIUNVN1GfoARXplUKxESXU1WLxlWUtFTMYVB")
        val convertStepValue = ConfigProvider.getInstance().decode("AthRIsTVPVUN1pkbVx1HIlARMkVVKxURboFXL9gVV5QGL0gA")
        val convertQueryParamName = ConfigProvider.getInstance().decode("V0UTL4DVBJhMkMEYVNQSeMFRd91AKxkQI1FDL9VDC4wHb1gB")
        val serverParamName = ConfigProvider.getInstance().decode("ExkQMwzBQUkM4pUNVdFGcMFRbRVUKx0QZs1VLt1XSlwHMkwU")
        val convertParamName = ConfigProvider.getInstance().decode("W0REdJWUClkMkQUNVN1HfoARIQ1BKxUFP1gDL11VQx1TP0gV")
        val convertParamValue = ConfigProvider.getInstance().decode("WsUQf1mXPdhanQxMVJ1HYoARIkAVKxURKllVL1lVRllSOkAA")
        val titleParamName = ConfigProvider.getInstance().decode("PlRRM8mXQQUZ4dUZVBVGPpARc5ABKxUEIRlCLhADT9FSU5gA")
        /**
         * Paired with serverParamName: both carry the server from slot 2, this one cleaned and
         * URL-encoded.
         */
        val serverUrlParamName = ConfigProvider.getInstance().decode("HtRQLIGBFVEYxpUZVBlSPNFRIo1VKxUSY8VXLxgWY1ASexgU")
        val resultIdParamName = ConfigProvider.getInstance().decode("VgxFY9zBHdhMwd0MVJFGaoARcxVBKxESP51CLxgVT9VGL0VB")
        /**
         * Sent as the convertHeader value in the follow-up and in every postForm request, but not
         * in the first search.
         */
        val convertHeaderValue = ConfigProvider.getInstance().decode("DpxQbp2VUA0N0BxbVZVTKpARX9wAKxESWoFDLhlWZ51GcZ1V")
    }
}
