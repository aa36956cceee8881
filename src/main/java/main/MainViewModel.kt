package main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import datastore.DataStoreRepository
import javax.inject.Inject

/** How the home tab is shown again when another screen sends the user back to it. */
enum class HomeAction { BACK_HOME_KEEP_SCROLL, BACK_HOME_RESET_SCROLL }

/**
 * The activity-scoped state the K screens share (by activityViewModels()): MainFragment's pager
 * and tabs, the cart badge, one-time guide dialogs, arguments handed to the home tab, and the
 * cart announcements already read.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    private val dataStore: DataStoreRepository,
) : ViewModel() {
    val currentPage = MutableLiveData(0)
    /** A tab index the home tabs should switch to; -1 for none. */
    val homeTabRequest = MutableLiveData(-1)
    val cartCount = MutableLiveData<Int?>()
    val overlayVisible = MutableLiveData(false)
    val homeAction = MutableLiveData<HomeAction>()
    val selectedTab = MutableLiveData<Int>()
    val tabReselected = MutableLiveData<Int>()

    var requestDialogShown = false
    val requestDialogEvent = MutableLiveData<Boolean>()
    var offsetDialogShown = false
    val offsetDialogEvent = MutableLiveData<Boolean>()
    val usePeekHeight = MutableLiveData<Boolean>()
    var catalogDialogShown = false

    /** The top category ("big") a link asked the home tab to show. */
    val bigArgument = MutableLiveData<String>()
    /** (sales event category, promotion id) a link asked to open. */
    val promotion = MutableLiveData<Pair<String, String>>()
    val deepLink = MutableLiveData<Pair<String, String>>()
    val quickLink = MutableLiveData<Int>()
    val scrollOffset = MutableLiveData<Int>()
    val trackSelected = MutableLiveData<Boolean>()
    val announcementText = MutableLiveData<String>()

    private var lastRefresh = 0L

    fun getLastRefresh(): Long = lastRefresh

    fun setLastRefresh(time: Long) {
        lastRefresh = time
    }

    fun isLoading(): LiveData<Boolean> = overlayVisible

    fun observeOffset(): LiveData<Int> = scrollOffset

    suspend fun readAnnouncementIds(): Set<String> = dataStore.readStringSet(READ_ANNOUNCEMENTS)

    suspend fun markAnnouncementRead(id: String) {
        dataStore.addToStringSet(READ_ANNOUNCEMENTS, id)
    }

    private companion object {
        const val READ_ANNOUNCEMENTS = "read_announcement_ids"
    }
}
