package app.analytics

/** Counts what users do with the searches. */
class Analytics {
    var loadMoreCount = 0

    /** The user asked for the next page of a search. */
    fun onLoadMore() {
        loadMoreCount++
    }

    companion object {
        @JvmStatic
        val instance = Analytics()
    }
}
