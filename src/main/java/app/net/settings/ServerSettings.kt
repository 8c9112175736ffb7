package app.net.settings

import android.content.Context
import app.AppConstants
import com.zendarix.payalnik.MyApp

/** The converter server that ScrobbleRequest posts its token to, kept across starts. */
class ServerSettings {
    private val prefs = MyApp.getInstance().getSharedPreferences("SS", Context.MODE_PRIVATE)

    var server: String
        get() = prefs.getString("server", null) ?: AppConstants.AppConfig.primaryServer
        set(value) {
            prefs.edit().putString("server", value).apply()
        }

    companion object {
        @JvmStatic
        val instance by lazy { ServerSettings() }
    }
}
