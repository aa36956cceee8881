package cache

/** A value with whether it came fresh from the server (true) or from the local cache. */
data class Cached<out T>(val value: T, val isFresh: Boolean)
