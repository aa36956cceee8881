package results

import proto.EventListResponse
import state.UiState

/** Sales events as read: from the cache (isFresh false) or from the server. */
data class EventsResult(val response: EventListResponse, val isFresh: Boolean)

/** The result a loaded state carries (its data). */
val <T> UiState.OrderEvent<T>.result: T get() = data

/** The same result, under the name the special issue reads it. */
val <T> UiState.OrderEvent<T>.value: T get() = data
