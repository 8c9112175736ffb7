/*
 * Receives system connectivity broadcasts and one custom action, and passes them on to registered
 * ConnectivityListener objects. The constructor registers the receiver with the MyApp instance, so
 * creating one starts delivery at once. For connectivity changes, firstEvent, lastIpAddress and
 * pendingReconnect decide what listeners hear: the real state with an address-change flag, a
 * delayed reconnect notice, or a disconnected report. The custom action carries an integer extra,
 * which is widened to Long and passed to onDeviceEvent.
 */
package app.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Handler
import com.zendarix.payalnik.MyApp

class ConnectivityReceiver : BroadcastReceiver()
{
    interface ConnectivityListener
    {
        fun onDeviceEvent(deviceId: Long, isEnabled: Boolean): Int
        fun onConnectionChanged(isConnected: Boolean, isChanged: Boolean)
    }

    /**
     * Listeners are called in insertion order. add does not check for duplicates, so a listener
     * added twice is called twice.
     */
    private val listeners = ArrayList<ConnectivityListener>()
    /**
     * True until the first event with an active network has been reported. It is set back to true
     * whenever the network disappears.
     */
    private var firstEvent = true
    /**
     * -1 means no address has been stored yet. After that it keeps the address seen at the last
     * first-event report.
     */
    private var lastIpAddress = -1
    /**
     * Set when a first event saw address 0, so a later event with a non-zero address is reported
     * as a reconnect.
     */
    private var pendingReconnect = false

    init
    {
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(ACTION_KEY)
        // Each construction registers its own instance, so every new receiver gets its own copy of
        // each broadcast.
        MyApp.getInstance().registerReceiver(this, filter)
    }

    fun addListener(listener: ConnectivityListener) { listeners.add(listener) }
    fun removeListener(listener: ConnectivityListener) { listeners.remove(listener) }

    override fun onReceive(context: Context, intent: Intent)
    {
        val action = intent.action

        if (action == ConnectivityManager.CONNECTIVITY_ACTION)
        {

            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetInfo = connectivityManager.activeNetworkInfo

            if (activeNetInfo != null)
            {
                val state = activeNetInfo.state
                val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                // The Wi-Fi address is read even when the active network is another type. An
                // address of 0 is treated as having no address.
                val ipAddress = wifiInfo.ipAddress

                if (firstEvent)
                {
                    var isIpChanged = false

                    // A change is judged only after an address has been stored. For example,
                    // stored 1234 and new 5678 gives true, and a new address of 0 always counts as
                    // changed.
                    if (lastIpAddress != -1)
                        if (lastIpAddress != ipAddress || ipAddress == 0)
                            isIpChanged = true

                    lastIpAddress = ipAddress

                    for (listener in listeners)
                        // Connected is true only for State.CONNECTED, so a CONNECTING network
                        // reports false.
                        listener.onConnectionChanged(state == NetworkInfo.State.CONNECTED, isIpChanged)

                    firstEvent = false

                    // Address 0 defers a reconnect notice to a later event, which then takes the
                    // pendingReconnect branch because firstEvent is now false.
                    if (ipAddress == 0)
                        pendingReconnect = true
                }
                else if (pendingReconnect && ipAddress != 0)
                {
                    // Handler() binds to the calling thread's Looper, so the notice is posted
                    // there after 500 ms. The listener list is read when the delay ends, not at
                    // posting time.
                    Handler().postDelayed({
                        for (listener in listeners)
                            listener.onConnectionChanged(true, true)
                    }, 500)

                    // Cleared at once, so a second event inside the delay window does not post
                    // another notice.
                    pendingReconnect = false
                }
                else
                {
                    // Any other event while a network stays active is reported to listeners as
                    // disconnected with no change.
                    for (listener in listeners)
                        listener.onConnectionChanged(false, false)
                }
            }
            else
            {
                // With no active network the state is reset, so the next event with a network is
                // handled as a first event again.
                pendingReconnect = false
                firstEvent = true

                for (listener in listeners)
                    listener.onConnectionChanged(false, false)
            }
        }
        else if (action == ACTION_KEY)
        {
            // A missing extra yields -1, which is passed on as -1L. The Int returned by
            // onDeviceEvent is ignored.
            val deviceId = intent.getIntExtra(DEV_ID, -1)

            for (listener in listeners)
                listener.onDeviceEvent(deviceId.toLong(), false)
        }
    }

    companion object {
        val DEV_ID = "DPID"
        val ACTION_KEY = "ZZF"
        val TYPE_KEY = "DT"
    }
}
