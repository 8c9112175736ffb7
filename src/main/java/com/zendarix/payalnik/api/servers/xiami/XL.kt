/*
 * Gson target for a search answer. data.songs holds the songs, and @SerializedName maps each
 * snake_case JSON key onto its field; any song, and any of its fields, can be null.
 */
package com.zendarix.payalnik.api.servers.xiami

import com.google.gson.annotations.SerializedName

/** The Xiami search answer. */
class XL {
    var data: Data? = null

    class Data {
        var songs: List<Song?> = emptyList()
    }

    class Song {
        @SerializedName("song_id")
        var songId: String? = null
        @SerializedName("song_name")
        var title: String? = null
        @SerializedName("artist_name")
        var artist: String? = null
        @SerializedName("logo")
        var cover: String? = null
        @SerializedName("listen_file")
        var url: String? = null
    }
}
