/*
 * Turns a LiveData into Compose state. The state is remembered per LiveData and seeded with its
 * current value, and a DisposableEffect adds an observer while the call is in composition.
 * observeForever ignores lifecycle, so values keep arriving while the screen is stopped.
 */
package util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/** The live data's value as Compose state, followed while in the composition ([initial] until it has one). */
@Composable
fun <T> LiveData<T>.asState(initial: T): State<T> {
    val state = remember(this) { mutableStateOf(value ?: initial) }
    DisposableEffect(this) {
        val observer = Observer<T> { state.value = it }
        observeForever(observer)
        onDispose { removeObserver(observer) }
    }
    return state
}

@Composable
fun <T> LiveData<T>.asState(): State<T?> {
    // This stays null until the LiveData has a value, and a null set later is passed through as
    // well.
    val state = remember(this) { mutableStateOf<T?>(value) }
    DisposableEffect(this) {
        val observer = Observer<T> { state.value = it }
        observeForever(observer)
        onDispose { removeObserver(observer) }
    }
    return state
}
