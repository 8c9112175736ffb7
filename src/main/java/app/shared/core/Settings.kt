package app.shared.core

import android.content.Context
import com.zendarix.payalnik.MyApp

/** Small stored values of the ad directives: the advertiser tag and the last shown panel (UMID). */
object Settings {
    private val prefs by lazy { MyApp.getInstance().getSharedPreferences("stats", Context.MODE_PRIVATE) }
    private var values: Map<String, *> = emptyMap<String, Any>()

    /** Reads the stored values again. */
    fun load() {
        values = prefs.all
    }

    fun getInt(key: String, default: Int) = values[key] as? Int ?: default

    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).commit()
    }

    fun getTag(): String? = prefs.getString("tag", null)

    fun setTag(tag: String?) {
        prefs.edit().putString("tag", tag).commit()
    }
}
