package util

/**
 * Lets go of what an activity's network calls hold when it is destroyed: the given client's idle
 * connections and queued calls; with null, nothing is held beyond the shared client.
 */
object ClientReleaser {
    fun release(client: okhttp3.OkHttpClient?) {
        client?.dispatcher?.cancelAll()
        client?.connectionPool?.evictAll()
    }
}
