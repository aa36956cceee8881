/*
 * Mirrors a LiveData into Compose state through the composition's lifecycle owner, so values
 * arrive only while that owner is started, and the observer is removed when the call leaves
 * composition.
 */
package util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.compose.LocalLifecycleOwner

/** The LiveData's value as Compose state, [initial] until it has one; observed while shown. */
@Composable
fun <T> LiveData<T>.observeAsState(initial: T): State<T> {
    val owner = LocalLifecycleOwner.current
    val state = remember(this) { mutableStateOf(value ?: initial) }
    DisposableEffect(this, owner) {
        // A null set later also falls back to initial, not only a missing first value.
        val observer = Observer<T> { state.value = it ?: initial }
        observe(owner, observer)
        onDispose { removeObserver(observer) }
    }
    return state
}
