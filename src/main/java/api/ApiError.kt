/*
 * Sorts a failure for a screen. A KApiException with code 401 is UNAUTHORIZED, any other
 * KApiException is INTERNAL, another IOException is NETWORK, and anything else is INTERNAL.
 */
package api

import java.io.IOException
import network.KApiException

/** Kinds of failure a screen tells apart. */
class ApiError {
    enum class Type { NETWORK, UNAUTHORIZED, INTERNAL }

    companion object {
        fun typeOf(error: Throwable): Type = when {
            error is KApiException && error.code == 401 -> Type.UNAUTHORIZED
            error is KApiException -> Type.INTERNAL
            error is IOException -> Type.NETWORK
            else -> Type.INTERNAL
        }
    }
}
