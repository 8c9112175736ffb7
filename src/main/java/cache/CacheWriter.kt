package cache

import app.model.Track
import com.google.gson.Gson
import com.zendarix.payalnik.MyApp
import java.io.File

/** Keeps the last search's tracks, in memory and in the app's cache folder. */
object CacheWriter {
    @JvmField
    val tracks = ArrayList<Track>()

    /** Stores the list, after the stored one when append is set, in its place otherwise. */
    @Synchronized
    fun write(list: ArrayList<Track>, append: Boolean) {
        if (!append) tracks.clear()
        tracks.addAll(list)
        File(MyApp.getInstance().cacheDir, "tracks.json").writeText(Gson().toJson(tracks))
    }
}
