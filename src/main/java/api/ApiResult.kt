package api

/** The answer of one K call, as a screen's state carries it. */
data class ApiResult<out T>(val value: T)
