/*
 * Keeps the CPU and Wi-Fi awake while any caller id is registered, using one partial wake lock and
 * one Wi-Fi lock shared by all callers. Neither lock is reference-counted, so repeated acquire
 * calls are harmless and a single release frees each lock. activeIds does the counting instead:
 * release drops the locks only once the last id is removed. The single object is reached through
 * sharedInstance, which creates it on first use.
 */
package app.network

import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager
import com.zendarix.payalnik.MyApp

class PowerLockManager private constructor() {

    private val wakeLock: PowerManager.WakeLock
    private var wifiLock: WifiManager.WifiLock?
    private val activeIds = ArrayList<Long>()


    init {
        val app: Application = MyApp.getInstance()

        val powerManager = app.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:WLT")
        wakeLock.setReferenceCounted(false)

        val wifiManager = app.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager

        // WIFI_MODE_FULL_HIGH_PERF needs HONEYCOMB_MR1 or later; older devices fall back to
        // WIFI_MODE_FULL.
        wifiLock = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WFT")
        else
            wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "WFT")
        wifiLock!!.setReferenceCounted(false)
    }

    fun acquire(id: Long) {
        try {
            // Each id is stored once, so acquiring the same id twice still needs only one release
            // for that id.
            if (!activeIds.contains(id))
                activeIds.add(id)

            // Both locks are acquired again on every call and have no timeout, so they stay held
            // until released.
            wakeLock.acquire()
            wifiLock!!.acquire()
        } catch (ignored: Throwable) { }
    }

    fun release(id: Long)
    {
        try {
      	    // Removing an id that was never added changes nothing. If the list is then empty, the
      	    // locks are released anyway.
      	    activeIds.remove(id)

            if (activeIds.isEmpty()) {
                if (wakeLock.isHeld) wakeLock.release()
                if (wifiLock!!.isHeld) wifiLock!!.release()
            }
        } catch (ignored: Throwable) { }
    }

    @Throws(Throwable::class)
    protected fun finalize() {
        instance = null
    }

    companion object {

        var instance: PowerLockManager? = null

        val sharedInstance: PowerLockManager
            get() {
                // Builds the object on first access and returns the same one afterwards, until
                // instance is set back to null.
                if (instance == null)
                    instance = PowerLockManager()
                return instance as PowerLockManager
            }

    }
}
