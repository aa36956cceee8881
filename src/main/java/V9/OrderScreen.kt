/*
 * Draws the order search row and, below it, the orders of the selected tab, all read from
 * OrderViewModel's live data. The typed text stays local until the button passes it to search,
 * which stores the trimmed non-blank text in announcementText. The list itself is filtered by the
 * keyword the screen was opened with, held in the view model. A tapped row opens that order's
 * detail link through openDeepLink, using the view model's DataStore.
 */
package V9

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrirex.shopping.R
import state.UiState
import util.asState
import util.formatPrice
import util.openDeepLink
import w9.OrderLinks

/** The order search and the orders of the chosen tab; a tap opens the order. */
@Composable
fun OrderScreen(viewModel: OrderViewModel) {
    val state = viewModel.orderStates.asState().value
    // selectedTab starts at -1. ordersOf then falls past the TABS list and uses STATE_ALL, so the
    // first view lists the orders carrying that state.
    val tab = viewModel.selectedTab.asState(0).value
    val view = LocalView.current
    // The field is seeded once from the screen's keyword argument. Later edits live only in this
    // composition until they are searched.
    var keyword by remember { mutableStateOf(viewModel.keyword) }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(keyword, { keyword = it }, Modifier.weight(1f).testTag("order_search"), singleLine = true,
                placeholder = { Text(stringResource(R.string.order_search_hint)) })
            Spacer(Modifier.width(8.dp))
            // Blank text is ignored by search, so tapping with an empty field changes nothing.
            Button(onClick = { viewModel.search(keyword) }) { Text(stringResource(R.string.order_search)) }
        }
        // While orderStates holds loading or an error, only the search row is drawn.
        val list = (state as? UiState.OrderEvent)?.data ?: return@Column
        val orders = viewModel.ordersOf(list, tab)
        // The empty message is drawn above an empty LazyColumn, not instead of it.
        if (orders.isEmpty()) {
            Text(stringResource(R.string.order_list_empty), Modifier.padding(16.dp))
        }
        LazyColumn(Modifier.fillMaxSize()) {
            // Keys must be distinct in a LazyColumn, so each order id may appear only once in the
            // tab's list.
            items(orders, key = { it.orderId }) { order ->
                Column(Modifier.fillMaxWidth().clickable { view.openDeepLink(OrderLinks.orderDetail(order.orderId), viewModel.dataStore) }
                    .padding(16.dp)) {
                    Row {
                        Text(order.orderId, Modifier.weight(1f), fontWeight = FontWeight.Bold)
                        Text(order.status)
                    }
                    // The summary string takes the quantity and the total already passed through
                    // formatPrice.
                    Text(stringResource(R.string.order_summary, order.quantity, formatPrice(order.total)), fontSize = 14.sp)
                }
                Divider()
            }
        }
    }
}
