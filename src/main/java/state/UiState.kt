package state

/**
 * The state of one call a screen observes: Loading while it runs, then OrderEvent with its
 * result (data) or ErrorState with the failure (error, and its message to show).
 */
sealed class UiState<out T> {
    object Loading : UiState<Nothing>()

    data class OrderEvent<out T>(val data: T) : UiState<T>()

    data class ErrorState(val error: Throwable) : UiState<Nothing>() {
        val message: String get() = error.message.orEmpty()
    }
}

/** A cached read: the value first from the cache (isRemote false), then from the server. */
sealed class Resource<out T> {
    data class Success<out T>(val data: T) : Resource<T>()

    data class Error(val throwable: Throwable) : Resource<Nothing>()
}
