package common

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrirex.shopping.R
import dagger.hilt.android.lifecycle.HiltViewModel
import datastore.DataStoreRepository
import javax.inject.Inject
import kotlinx.coroutines.launch
import network.ServiceRepository
import settings.AppSettings
import state.UiState
import tw.com.zalrirex.shopping.api.model.EventMessageDto
import util.format
import util.loadImage
import util.openDeepLink
import viewmodel.result

/** The sales and events ([items], newest first) and [label]: the time of the newest one seen on an earlier visit ("" on the first). */
data class PromotionNews(val label: String, val items: List<EventMessageDto>)

/**
 * PromotionNewsFragment's sales and events, read once for the screen. The newest event's time is
 * kept (DataStore [SEEN]), so the next visit tells the events that came since.
 */
@HiltViewModel
class PromotionNewsViewModel @Inject constructor(
    private val repository: ServiceRepository,
    private val dataStore: DataStoreRepository,
) : ViewModel() {
    private val state = MutableLiveData<UiState<PromotionNews>>()
    val uiState: LiveData<UiState<PromotionNews>> = state

    /** Reads the events, unless this screen has them already. */
    fun loadData(owner: LifecycleOwner) {
        if (state.value is UiState.OrderEvent || state.value == UiState.Loading) return
        state.value = UiState.Loading
        viewModelScope.launch {
            state.value = result {
                val events = repository.events()
                val seen = dataStore.readString(SEEN, "")
                events.firstOrNull()?.let { dataStore.putString(SEEN, it.receivingTime.orEmpty()) }
                PromotionNews(seen, events)
            }
        }
    }

    private companion object {
        const val SEEN = "promotion_news_seen"
    }
}

/**
 * The events: picture, title and time, marked new when later than [query] (the formatted time of
 * the newest event seen before; all are new when it is blank). A tap opens the event's link.
 */
class PromotionNewsAdapter(
    private val settings: AppSettings,
    private val dataStore: DataStoreRepository,
) : ListAdapter<EventMessageDto, RecyclerView.ViewHolder>(SAME_EVENT) {
    var query: String = ""

    fun submitItems(items: List<EventMessageDto>, onCommitted: () -> Unit) = submitList(items, onCommitted)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_promotion_news, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val event = getItem(position)
        val view = holder.itemView
        loadImage(view.findViewById<ImageView>(R.id.promotion_image), event.image.orEmpty())
        view.findViewById<TextView>(R.id.promotion_title).text = event.title
        view.findViewById<TextView>(R.id.promotion_time).text = event.receivingTime
        view.findViewById<TextView>(R.id.promotion_new).isVisible = query.isBlank() || format(event.receivingTime.orEmpty()) > query
        view.setOnClickListener { if (!event.url.isNullOrBlank()) it.openDeepLink(event.url, dataStore) }
    }

    private companion object {
        val SAME_EVENT = object : DiffUtil.ItemCallback<EventMessageDto>() {
            override fun areItemsTheSame(oldItem: EventMessageDto, newItem: EventMessageDto) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: EventMessageDto, newItem: EventMessageDto) =
                oldItem.title == newItem.title && oldItem.image == newItem.image && oldItem.receivingTime == newItem.receivingTime
        }
    }
}
