package common

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrirex.shopping.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import network.CatalogRepository
import proto.EventListResponse
import proto.EventListResponse.SalesEvent
import proto.EventRequest
import results.EventsResult
import state.UiState

/**
 * The sales events screen: the events (each request read once, kept in [cache] by its key), the
 * events asked one by one ([pending]), the pages to preload and the category tabs shown.
 */
@HiltViewModel
class SalesEventViewModel @Inject constructor(private val repository: CatalogRepository) : ViewModel() {

    /** True once a list came from the server (and not from the cache). */
    var isFresh = false
    val cache = HashMap<String, LiveData<UiState<EventsResult>>>()
    val pending = HashSet<String>()
    val pages = MutableLiveData<Set<String>>()
    val tabs = MutableLiveData<List<EventPageEntry>>()
    val quickLinks: LiveData<Int?> = MutableLiveData(0)

    fun fetch(request: EventRequest): LiveData<UiState<EventsResult>> = cache.getOrPut(RequestKeys.cacheKey(request)) {
        liveData {
            emit(UiState.Loading)
            emit(runCatching { repository.salesEvents(request) }.fold({ UiState.OrderEvent(EventsResult(it, true)) }, { UiState.ErrorState(it) }))
        }
    }

    /** Drops the observers of the screen's view and the lists read, so the next fetch reads again. */
    fun clearObservers(owner: LifecycleOwner) {
        cache.values.forEach { it.removeObservers(owner) }
        cache.clear()
        pending.clear()
    }
}

/** Keys of the K catalog's cached requests. */
object RequestKeys {
    fun cacheKey(request: EventRequest): String = "sales_event:${request.country}:${request.language}:${request.eventId}"
}

/** A tab of the events row: the event, its width in pixels, its place. */
class EventTab(val event: SalesEvent, var width: Int, val index: Int)

/** A page of the event: one of its categories. */
data class EventPageEntry(val id: String, val category: SalesEvent.EventCategory, val timestamp: Long)

/** SalesEventFragment's arguments (res/xml/nav_graph.xml). */
data class SalesEventNavArgs(
    val selectedEventId: String,
    val selectedCategory: String,
    val showHeader: Boolean,
    val country: String,
    val language: String,
) : androidx.navigation.NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(b: android.os.Bundle) = SalesEventNavArgs(
            b.getString("selectedEventId").orEmpty(), b.getString("selectedCategory").orEmpty(), b.getBoolean("showHeader", true),
            b.getString("country").orEmpty(), b.getString("language").orEmpty(),
        )
    }
}

/** The row of event tabs (title and subtitle); the tab at [currentPosition] is marked. */
class CategoryAdapter(private val context: Context) : ListAdapter<EventTab, RecyclerView.ViewHolder>(Diff) {

    var currentPosition = 0
    private var onItemClick: ((SalesEvent?, View) -> Unit)? = null

    fun setOnItemClickListener(listener: (SalesEvent?, View) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(0, 16, 0, 16)
        }
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tab = getItem(position)
        val layout = holder.itemView as LinearLayout
        layout.layoutParams = RecyclerView.LayoutParams(tab.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.removeAllViews()
        val selected = position == currentPosition
        listOf(tab.event.title to 14f, tab.event.subTitle to 11f).forEach { (text, size) ->
            layout.addView(TextView(context).apply {
                this.text = text
                textSize = size
                gravity = Gravity.CENTER
                setTextColor(context.getColor(if (selected) R.color.white else R.color.black))
            })
        }
        layout.background = GradientDrawable().apply { setColor(context.getColor(if (selected) R.color.color_primary else R.color.white)) }
        layout.setOnClickListener { view ->
            val old = currentPosition
            currentPosition = holder.bindingAdapterPosition
            notifyItemChanged(old)
            notifyItemChanged(currentPosition)
            onItemClick?.invoke(getItem(currentPosition).event, view)
        }
    }

    private object Diff : DiffUtil.ItemCallback<EventTab>() {
        override fun areItemsTheSame(oldItem: EventTab, newItem: EventTab) = oldItem.event.id == newItem.event.id

        override fun areContentsTheSame(oldItem: EventTab, newItem: EventTab) =
            oldItem.event == newItem.event && oldItem.width == newItem.width && oldItem.index == newItem.index
    }
}

/** Measures text for the event tabs' widths. */
object TextMeasurer {
    /** The bounds of [text] drawn at [textSize] pixels. */
    fun measureText(text: String, textSize: Float): Rect {
        val paint = android.graphics.Paint().apply { this.textSize = textSize }
        return Rect().also { paint.getTextBounds(text, 0, text.length, it) }
    }
}
