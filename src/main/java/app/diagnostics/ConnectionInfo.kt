/*
 * Builds a one-line network description from the active network: its type name, or "none" when
 * there is none, and whether it is connected.
 */
package app.diagnostics

import android.content.Context
import android.net.ConnectivityManager
import com.zendarix.payalnik.MyApp

/** Describes the device's network for the logs. */
class ConnectionInfo {
    fun summary(): String {
        val manager = MyApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        return " network: " + (info?.typeName ?: "none") + " connected: " + (info?.isConnected == true)
    }
}
