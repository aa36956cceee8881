/*
 * Holds two Compose screens that read the same ReturnViewModel. The completion page shows the last
 * return in the loaded response. The detail page lists every return, stores the tapped row's index
 * in selectedIndex, and shows that return's lines and steps. Both buttons only set a navigation
 * flag on the view model. Neither screen draws anything until returns holds a response.
 */
package com.zalrirex.shopping.ui.returns

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrirex.shopping.R
import proto.ReturnsResponse
import util.asState
import util.formatPrice

/** The return just applied for (the order's newest), and the way on to the order's returns. */
@Composable
fun ReturnCompleteContent(viewModel: ReturnViewModel) {
    // An empty returns list also draws nothing, because lastOrNull gives null.
    val last = viewModel.returns.asState().value?.returnsList?.lastOrNull() ?: return
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(stringResource(R.string.return_complete_title), fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.return_number, last.returnNo))
        Text(last.channel)
        Text(last.tip)
        Button(onClick = { viewModel.navigateToDetailEvent.value = true }, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
            Text(stringResource(R.string.return_view_detail))
        }
    }
}

/** An order's returns: a tap chooses the one shown, with its lines and steps. */
@Composable
fun ReturnDetailContent(viewModel: ReturnViewModel) {
    val response = viewModel.returns.asState().value ?: return
    val index = viewModel.selectedIndex.asState(0).value
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(stringResource(R.string.order_number_of, response.orderId), fontWeight = FontWeight.Bold)
        // Each row writes its own index into selectedIndex, which recomposes this screen with the
        // new selection.
        response.returnsList.forEachIndexed { i, r ->
            Row(Modifier.fillMaxWidth().clickable { viewModel.selectedIndex.value = i }.padding(vertical = 8.dp)) {
                // The selected row is bold. The comparison uses the index, so tapping row 2 bolds
                // the third return.
                Text(r.returnNo, Modifier.weight(1f), fontWeight = if (i == index) FontWeight.Bold else FontWeight.Normal)
                Text(r.status)
            }
        }
        // getOrNull shows no details when the stored index is past the end of the list. This can
        // happen when a reload brings back fewer returns than before.
        response.returnsList.getOrNull(index)?.let { ReturnInfo(it) }
        Button(onClick = { viewModel.navigateEvent.value = true }, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
            Text(stringResource(R.string.return_go_shopping))
        }
    }
}

@Composable
private fun ReturnInfo(r: ReturnsResponse.ReturnInfo) {
    Divider(Modifier.padding(vertical = 8.dp))
    // Shows the channel, then the unit count and the formatted total in one line.
    Text("${r.channel}  ${stringResource(R.string.return_units_total, r.count, formatPrice(r.total))}")
    r.itemsList.forEach { Text("${it.itemId} x${it.quantity} ${it.reason}", fontSize = 14.sp) }
    r.stepsList.forEach { Text("${it.time}  ${it.text}", fontSize = 13.sp) }
}
