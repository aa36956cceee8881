package U9

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavArgs
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import auth.AuthManager
import com.zalrirex.shopping.R
import dagger.hilt.android.lifecycle.HiltViewModel
import datastore.DataStoreRepository
import javax.inject.Inject
import kotlinx.coroutines.launch
import network.ServiceRepository
import state.UiState
import tw.com.zalrirex.shopping.api.model.LogisticsMessageDto
import tw.com.zalrirex.shopping.enum_package.MessageCategory
import util.openDeepLink
import viewmodel.result

/**
 * NotificationFragment's rows: the message centre's categories this user has (a member all four,
 * a guest the sales only), each as the string resource of its name.
 */
@HiltViewModel
class NotificationViewModel @Inject constructor(
    private val repository: ServiceRepository,
    private val authManager: AuthManager,
) : ViewModel() {
    private val state = MutableLiveData<UiState<List<Int>>>()
    val uiState: LiveData<UiState<List<Int>>> = state

    /** Reads the categories again for a new view of the screen. */
    fun bindLifecycle(owner: LifecycleOwner) {
        state.value = UiState.Loading
        viewModelScope.launch {
            state.value = result {
                val shown = repository.index(authManager.isLoggedIn()).map { it.type }.toSet()
                CATEGORIES.filter { it.first in shown }.map { it.second }
            }
        }
    }

    private companion object {
        val CATEGORIES = listOf(
            MessageCategory.SALE_EVENT to R.string.shopping_list,
            MessageCategory.LOGISTICS to R.string.records,
            MessageCategory.PRODUCT to R.string.records_other,
            MessageCategory.CUSTOMER_SERVICE to R.string.notification_other,
        )
    }
}

/** The category rows; a tap gives the category's string resource. */
class NotificationAdapter : ListAdapter<Int, RecyclerView.ViewHolder>(SAME_INT) {
    var onItemClick: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_text_row, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItem(position)
        (holder.itemView as TextView).setText(type)
        holder.itemView.setOnClickListener { onItemClick?.invoke(type) }
    }

    private companion object {
        val SAME_INT = object : DiffUtil.ItemCallback<Int>() {
            override fun areItemsTheSame(oldItem: Int, newItem: Int) = oldItem == newItem
            override fun areContentsTheSame(oldItem: Int, newItem: Int) = oldItem == newItem
        }
    }
}

/** NotificationRecordFragment's arguments: 0 the shipping updates, 1 the back-in-stock notices. */
data class RecordArgs(val type: Int = 0) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = RecordArgs(bundle.getInt("type", 0))
    }
}

/** A record row, or (no message) the blank space that ends the list. */
data class RecordItem(val message: LogisticsMessageDto? = null)

/**
 * The member's shipping updates and back-in-stock notices. The server marks them read as they are
 * read, so each row shows how many of its updates were new when the list was opened.
 */
@HiltViewModel
class RecordViewModel @Inject constructor(private val repository: ServiceRepository) : ViewModel() {
    private var records: LiveData<UiState<List<RecordItem>>>? = null
    private var others: LiveData<UiState<List<RecordItem>>>? = null

    /** A new view of the screen reads its list again (once, however often it asks). */
    fun bindLifecycle(owner: LifecycleOwner) {
        records = null
        others = null
    }

    fun getRecords(): LiveData<UiState<List<RecordItem>>> = records ?: load { repository.logistics() }.also { records = it }

    fun getOthers(): LiveData<UiState<List<RecordItem>>> = others ?: load { repository.arrivals() }.also { others = it }

    private fun load(read: suspend () -> List<LogisticsMessageDto>) = liveData {
        emit(UiState.Loading)
        emit(result { read().map { RecordItem(it) } })
    }
}

/** The records: title, text, time, new updates and tracking steps; a record with a link opens it. */
class RecordAdapter(private val dataStore: DataStoreRepository) : ListAdapter<RecordItem, RecyclerView.ViewHolder>(SAME_RECORD) {

    override fun getItemViewType(position: Int) = if (getItem(position).message == null) FOOTER else RECORD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = if (viewType == FOOTER) {
            View(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.space_24) * 3)
            }
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_record, parent, false)
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = getItem(position).message ?: return
        val view = holder.itemView
        view.findViewById<TextView>(R.id.record_title).text = message.title
        view.findViewById<TextView>(R.id.record_content).text = message.content
        view.findViewById<TextView>(R.id.record_time).text = message.receivingTime
        view.findViewById<TextView>(R.id.record_unread).apply {
            isVisible = message.unread > 0
            text = resources.getString(R.string.record_unread, message.unread)
        }
        view.findViewById<TextView>(R.id.record_details).apply {
            text = message.details.orEmpty().joinToString("\n") { "${it.receivingTime}  ${it.title}  ${it.content}" }
            isVisible = !message.details.isNullOrEmpty()
        }
        val link = message.url.orEmpty().ifBlank { message.btnLinkUrl.orEmpty() }
        view.setOnClickListener(if (link.isBlank()) null else View.OnClickListener { it.openDeepLink(link, dataStore) })
    }

    private companion object {
        const val RECORD = 0
        const val FOOTER = 1
        val SAME_RECORD = object : DiffUtil.ItemCallback<RecordItem>() {
            override fun areItemsTheSame(oldItem: RecordItem, newItem: RecordItem) = oldItem.message?.id == newItem.message?.id
            override fun areContentsTheSame(oldItem: RecordItem, newItem: RecordItem) = oldItem.message === newItem.message
        }
    }
}
