/*
 * Holds fixed catalog values for search providers: three integer codes on each instance, plus a
 * base value and two mode getters on the companion. The nested CatalogTags class resolves a
 * Context lazily and uses it while building DEFAULT from three placeholder string resources. Its
 * init block then fills tags with a fixed table: the first row holds four labels and the next
 * three rows hold tag lists.
 */
package app.catalog

import android.content.Context
import app.servers.BaseSearchProvider
import com.zendarix.payalnik.MyApp
import com.zendarix.payalnik.R

abstract class CatalogConstants : BaseSearchProvider(){
    /**
     * These are plain vals, so every instance of every subclass carries 4, 5 and 6.
     */
    val firstCode = 4
    val secondCode = 5
    val thirdCode = 6

    open class CatalogTags {
        // Prefers the app's wrapped context when one is set
        val context: Context by lazy {
            // getWrappedContext is called twice. When the first call returns null, the MyApp
            // instance itself serves as the Context.
            if (MyApp.getInstance().getWrappedContext() == null)
                MyApp.getInstance()
            else
                MyApp.getInstance().getWrappedContext() as Context
        }

        /**
         * Property initializers run in declaration order, so reading context here runs the lazy
         * block during construction. DEFAULT holds the artist, album and title placeholders in
         * that order.
         */
        var DEFAULT = arrayOf<String>(
                context.getString(R.string.placeholder_artist),
                context.getString(R.string.placeholder_album),
                context.getString(R.string.placeholder_title))

        /**
         * Starts empty and is replaced in init, which runs after DEFAULT because initializers and
         * init blocks execute in textual order.
         */
        var tags = arrayOf<Array<String>>()

        init {
            tags = arrayOf(arrayOf("Popular", "Genres", "Instruments", "Moods"),
                    arrayOf("Soundtrack", "Emotion", "Soft", "Entertainment", "Adventure", "Drama", "Love", "Comedy", "Relaxing", "Documentary", "Dark", "Scifi", "Action", "Sport", "Happy", "Communication", "Melodic", "Horror", "Crime", "Videogame", "Travel", "Nature", "Christmas", "Children", "Society", "Education", "Fashion", "History", "Health", "Political", "Culture", "Religious", "News", "Western", "Wedding", "Dream", "Energic", "Meditative", "Sad", "Mellow", "Weird"),
                    arrayOf("Piano", "Bass", "Drum", "Electricguitar", "Computer", "Acousticguitar", "Keyboard", "Synthesizer", "Violin", "Cello", "Saxophone", "Flute", "Organ", "Viola", "Classicalguitar", "Accordion", "Horn", "Harp", "Harmonica", "Clarinet", "Banjo", "Xylophone", "Steelpan", "Bongo", "Slideguitar", "Sitar", "Mandolin", "Rhodes", "Oboe", "Trombone", "Harpsichord"),
                    arrayOf("Pop", "Electronic", "Rock", "Ambient", "Instrumental", "Hiphop", "Indie", "Jazz", "World", "Metal", "Experimental", "Chillout", "Dance", "Country", "Classical", "Reggae", "Lounge", "Techno", "Trance", "Punk", "Folk", "Rap", "Triphop", "Rnb", "Newage", "Dubstep", "Acoustic", "Blues", "Funk", "Disco", "House", "Poprock", "Ska", "Orchestral", "Easylistening", "Latin", "Celtic", "African", "Asian", "Oriental")
            )
        }
    }

    companion object {

        /**
         * Companion members are reached without an instance. getFirstMode returns 1 and
         * getSecondMode returns 2, both above this base of 0.
         */
        val baseValue = 0


        fun getSecondMode(): Int {
            return 2
        }
        fun getFirstMode(): Int {
            return 1
        }

    }
}
