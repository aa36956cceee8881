package com.zalrirex.shopping.ui.logistics

/** One step of a shipment as the tracking list shows it (the newest first). */
data class LogisticsCompositeItem(val title: String, val note: String, val time: String, val latest: Boolean)
