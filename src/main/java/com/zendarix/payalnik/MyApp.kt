package com.zendarix.payalnik

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import app.network.ConnectivityReceiver

/**
 * The application: holds the activities, the online state that its ConnectivityReceiver reports,
 * and the ad bookkeeping that the remote directives read.
 */
class MyApp : Application(), ConnectivityReceiver.ConnectivityListener {

    var mainActivity: MainActivity? = null
    var currentActivity: Activity? = null
    /** A context with the user's chosen locale, when one is set. */
    private var wrappedContext: Context? = null
    var lastRequestTime = 0L
    var lastShownTime = 0L
    val blockedTags = HashSet<String>()
    lateinit var connectivityReceiver: ConnectivityReceiver

    private var online = false
    private var ready = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        online = isNetworkConnected()
        connectivityReceiver = ConnectivityReceiver()
        connectivityReceiver.addListener(this)
        ready = true
    }

    fun getWrappedContext() = wrappedContext

    fun isOnline() = online

    fun isReady() = ready

    fun isBlocked(tag: String) = blockedTags.contains(tag)

    /** The receiver reports (false, false) both for a lost network and for an unchanged one. */
    override fun onConnectionChanged(isConnected: Boolean, isChanged: Boolean) {
        online = isConnected || isNetworkConnected()
    }

    private fun isNetworkConnected() =
            (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    override fun onDeviceEvent(deviceId: Long, isEnabled: Boolean) = 0

    companion object {
        private lateinit var instance: MyApp

        @JvmStatic
        fun getInstance() = instance
    }
}
