/*
 * Posts log lines to the stats URL setting and keeps process-wide counters of search outcomes in
 * its companion. Each send opens its own connection and blocks the calling thread until the
 * response code arrives or a timeout ends it.
 */
package app.analytics.upload

import android.util.Log
import app.AppConfig
import com.zendarix.payalnik.MyApp
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Sends logs to the stats URL setting and counts the outcomes of the searches. */
class StatsSender {
    val tag = "StatsSender"
    val separator = "&"
    val packParam = "package="
    val errorLogCode = 52
    val infoLogCode = 53

    /** Opens a connection to the stats URL with param appended. */
    fun openConnection(param: String): HttpURLConnection {
        // The stats URL is read on each call, and sendLog passes an empty param, so posts go to
        // the setting as it stands.
        val connection = URL(AppConfig.getInstance().statsUrl + param).openConnection() as HttpURLConnection
        // Both timeouts are 10 seconds, so a send blocks for at most about that long in each
        // stage.
        connection.connectTimeout = 10000
        connection.readTimeout = 10000
        return connection
    }

    /** Posts one log line; a failure is only logged here. */
    fun sendLog(code: Int, message: String) {
        try {
            val connection = openConnection("")
            connection.requestMethod = "POST"
            connection.doOutput = true
            // Only the message is URL-encoded, and the package name goes in as it stands. For code
            // 52 and message "a b", the body ends with message=a+b.
            val body = "code=$code" + separator + packParam + MyApp.getInstance().packageName +
                    separator + "message=" + URLEncoder.encode(message, "UTF-8")
            connection.outputStream.use { it.write(body.toByteArray()) }
            // Reading responseCode sends the request and waits for the answer. The status is only
            // logged.
            Log.v(tag, "log $code status: " + connection.responseCode)
            connection.disconnect()
        } catch (e: Exception) {
            Log.w(tag, "log $code not sent: $e")
        }
    }

    /**
     * The counts live only in memory and start at zero in each process.
     */
    companion object {
        @JvmStatic var found = 0
        @JvmStatic var noResult = 0
        @JvmStatic var emptyList = 0
        @JvmStatic var noData = 0
        @JvmStatic var error = 0

        @JvmStatic fun countFound() { found++ }
        @JvmStatic fun countNoResult() { noResult++ }
        @JvmStatic fun countEmptyList() { emptyList++ }
        @JvmStatic fun countNoData() { noData++ }
        @JvmStatic fun countError() { error++ }
    }
}
