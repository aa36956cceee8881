package I9

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util2.AppUtils
import com.zalrirex.shopping.R
import dagger.hilt.android.lifecycle.HiltViewModel
import datastore.DataStoreRepository
import javax.inject.Inject
import kotlinx.coroutines.launch
import network.ServiceRepository
import state.UiState
import tw.com.zalrirex.shopping.api.model.NotificationMessageDto
import tw.com.zalrirex.shopping.enum_package.PushType
import util.NavigationHelper
import util.asState

/**
 * A customer-service message: [unread] when the list that showed it was the first to read it,
 * [opened] once its page was opened here; [isWebView] when its link is a page of the shop's site.
 */
data class CustomerNews(
    val id: Int,
    val title: String,
    val content: String,
    val time: String,
    val url: String,
    val isWebView: Boolean,
    val unread: Boolean,
    val opened: Boolean,
)

/**
 * CustomerNewsFragment's messages ([news], drawn by [CustomerNewsScreen]). A tap hands the
 * message's link to the screen ([navigation]); a page opened in the web view is kept as opened
 * (DataStore [OPENED]), reported as an [events] data event, upon which the screen reads the list
 * again. An online-service message without a link opens the chat (about its order, if any).
 */
@HiltViewModel
class CustomerNewsViewModel @Inject constructor(
    private val repository: ServiceRepository,
    private val dataStore: DataStoreRepository,
) : ViewModel() {
    val news = MutableLiveData<List<CustomerNews>>()
    val events = MutableLiveData<UiState<*>>()
    val navigation = MutableLiveData("" to false)
    private var tapped: CustomerNews? = null

    /** Reads the messages, once for this screen. */
    fun load(owner: LifecycleOwner) {
        if (news.value == null) reload()
    }

    fun reload() {
        viewModelScope.launch {
            runCatching { repository.customerService() }
                .onSuccess { list ->
                    val opened = dataStore.readStringSet(OPENED)
                    news.value = list.map { toNews(it, opened) }
                }
                .onFailure { events.value = UiState.ErrorState(it) }
        }
    }

    /** The message tapped: its link goes to the screen. */
    fun open(item: CustomerNews) {
        if (item.url.isBlank()) return
        tapped = item
        navigation.value = item.url to item.isWebView
    }

    /** The message last tapped was opened in the web view. */
    fun markNotificationOpened() {
        val item = tapped ?: return
        viewModelScope.launch {
            dataStore.addToStringSet(OPENED, item.id.toString())
            events.value = UiState.OrderEvent(item.id)
        }
    }

    private fun toNews(dto: NotificationMessageDto, opened: Set<String>): CustomerNews {
        val chat = "https://${NavigationHelper.LINK_HOST}/customerserviceonline" + dto.orderNo.orEmpty().let { if (it.isBlank()) "" else "/$it" }
        val url = dto.url.orEmpty().ifBlank { if (dto.pushType == PushType.線上客服留言通知) chat else "" }
        return CustomerNews(dto.id, dto.title.orEmpty(), dto.content.orEmpty(), dto.receivingTime.orEmpty(), url, isSitePage(url),
            !dto.isRead, dto.id.toString() in opened)
    }

    /** A page of the shop's site (its host or a subdomain of it). */
    private fun isSitePage(url: String): Boolean {
        val host = Uri.parse(url).host.orEmpty().lowercase()
        val site = AppUtils.getString(R.string.web_title)
        return host == site || host.endsWith(".$site")
    }

    private companion object {
        const val OPENED = "opened_customer_news"
    }
}

/** The customer-service messages, newest first; an unread one is marked, a tap opens its link. */
@Composable
fun CustomerNewsScreen(viewModel: CustomerNewsViewModel) {
    val news = viewModel.news.asState().value ?: return
    if (news.isEmpty()) {
        Text(stringResource(R.string.no_message_history), Modifier.fillMaxWidth().padding(24.dp), color = colorResource(R.color.dark_1))
        return
    }
    LazyColumn(Modifier.fillMaxSize()) {
        items(news, key = { it.id }) { item ->
            Column(
                Modifier.fillMaxWidth().clickable { viewModel.open(item) }.testTag("news_${item.id}").padding(16.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(item.title, Modifier.weight(1f), fontSize = 16.sp, fontWeight = if (item.opened) FontWeight.Normal else FontWeight.Bold,
                        color = colorResource(R.color.dark_1))
                    if (item.unread) {
                        Text(stringResource(R.string.promotion_news_new), Modifier.background(colorResource(R.color.red)).padding(horizontal = 6.dp),
                            color = Color.White, fontSize = 12.sp)
                    }
                }
                Text(item.content, Modifier.padding(top = 4.dp), color = colorResource(R.color.dark_1))
                Text(item.time, Modifier.padding(top = 4.dp), color = Color.Gray, fontSize = 12.sp)
            }
            Divider()
        }
    }
}
