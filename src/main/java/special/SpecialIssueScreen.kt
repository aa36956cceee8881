/*
 * Draws a special issue's product list from SpecialIssueViewModel's live data. The category map,
 * the selected index and the picked colours are read as compose state. Every tap writes back into
 * a live value: the selected category, the product to open, the product id to add or the colour
 * filter. The first visible row index is pushed to the view model as the list scrolls. The local
 * asState bridges live data into compose by observing forever while the composable stays in the
 * tree.
 */
package special

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val Brand = Color(0xFF8C6A4F)
private val Ink = Color(0xFF212121)

/**
 * A special issue's products: a row of its categories (the chosen one stands out), then the
 * chosen category's entries. An entry's name opens the product; "+" adds it to the cart; its
 * colours can be picked (a second tap unpicks).
 */
@Composable
fun SpecialIssueScreen(viewModel: SpecialIssueViewModel) {
    val categories = viewModel.categories().asState(emptyMap()).value
    val selected = viewModel.selectedCategory.asState(0).value
    val picked = viewModel.clearFilter().asState(emptyMap()).value
    val state = rememberLazyListState()
    // snapshotFlow emits only when the index changes, and setOffset also skips equal values, so
    // scrolling within one row posts nothing.
    LaunchedEffect(state) { snapshotFlow { state.firstVisibleItemIndex }.collect { viewModel.setOffset(it) } }
    Column(Modifier.fillMaxWidth()) {
        // With zero or one category the chip row is hidden, but a single category's entries still
        // list below.
        if (categories.size > 1) {
            Row(Modifier.fillMaxWidth().padding(8.dp)) {
                // Chips follow ascending key order. A key with no name in categoryNames is
                // labelled by its one-based place, so key 2 becomes "3".
                categories.keys.sorted().forEach { index ->
                    val name = viewModel.categoryNames.getOrElse(index) { "${index + 1}" }
                    BasicText(
                        name,
                        Modifier.background(if (index == selected) Brand else Color.White).clickable { viewModel.selectedCategory.value = index }
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        style = TextStyle(color = if (index == selected) Color.White else Ink, fontSize = 14.sp),
                    )
                }
            }
        }
        LazyColumn(state = state) {
            // A selected index with no entry in the map lists nothing. Entry ids serve as the list
            // keys, so they must be unique within a category.
            items(categories[selected].orEmpty(), key = { it.id }) { entry ->
                val product = entry.item.product
                Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Row {
                        BasicText(
                            product.name,
                            Modifier.weight(1f).clickable { viewModel.observeProduct().value = product },
                            style = TextStyle(color = Ink, fontSize = 16.sp),
                        )
                        BasicText(
                            "+",
                            Modifier.clickable { viewModel.observeToast().value = product.productId }.padding(horizontal = 12.dp),
                            style = TextStyle(color = Brand, fontSize = 20.sp),
                        )
                    }
                    BasicText("NT$${product.price}", style = TextStyle(color = Color.Gray, fontSize = 14.sp))
                    Row {
                        entry.item.colorsList.forEach { color ->
                            val on = picked[product.productId] == color.name
                            BasicText(
                                color.name,
                                Modifier.clickable {
                                    // Builds a new map instead of changing picked, one colour per
                                    // product. Tapping the picked colour removes the product's
                                    // key, and tapping another colour replaces it. For example,
                                    // {p1: red} with a tap on blue becomes {p1: blue}.
                                    viewModel.clearFilter().value =
                                        if (on) picked - product.productId else picked + (product.productId to color.name)
                                }.padding(end = 12.dp, top = 4.dp),
                                style = TextStyle(color = if (on) Brand else Color.Gray, fontSize = 13.sp),
                            )
                        }
                    }
                }
            }
        }
    }
}

/** The live data's value as compose state (its latest value, [initial] before the first). */
@Composable
private fun <T> LiveData<T>.asState(initial: T): androidx.compose.runtime.State<T> {
    // Keyed on the live data, so a different instance starts fresh from its current value.
    // observeForever has no lifecycle owner, so the removal in onDispose is what stops updates.
    val state = remember(this) { mutableStateOf(value ?: initial) }
    DisposableEffect(this) {
        val observer = Observer<T> { state.value = it }
        observeForever(observer)
        onDispose { removeObserver(observer) }
    }
    return state
}
