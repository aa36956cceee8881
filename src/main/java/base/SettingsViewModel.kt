package base

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.api.UserSettingsService
import app.network.ApiClientProvider
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import datastore.DataStoreRepository
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.MemberRepository
import proto.DeleteAccountResponse
import proto.GetSettingsRequest
import proto.Settings
import proto.UpdateSettingsRequest
import state.UiState
import viewmodel.result

/**
 * SettingsFragment's calls. The member's order notices are the app's own member settings
 * (GET v1/users/settings, PUT v1/users/push/order: Settings.notify_logistics); promotion pushes
 * are this device's choice (DataStore, the push topic MainActivity subscribes). Log out and
 * account deletion go through the member calls.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val repository: MemberRepository,
    private val dataStore: DataStoreRepository,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /** Nothing is kept between views: every call gives its own result. */
    fun attach(owner: LifecycleOwner) {
    }

    fun isNotificationEnabled(): Boolean = dataStore.getBoolean(PROMOTION_NOTIFICATION, true)

    fun setNotificationEnabled(enabled: Boolean) {
        viewModelScope.launch {
            dataStore.setBoolean(PROMOTION_NOTIFICATION, enabled)
            runCatching {
                val messaging = FirebaseMessaging.getInstance()
                if (enabled) messaging.subscribeToTopic(PROMOTION_TOPIC) else messaging.unsubscribeFromTopic(PROMOTION_TOPIC)
            }
        }
    }

    /** The fields of the read mask (notifyLogistics) of the member's settings. */
    fun getSettings(request: GetSettingsRequest): LiveData<UiState<Settings>> = liveData {
        emit(result {
            val settings = withContext(Dispatchers.IO) { call { service().getSettings().execute() } }
            Settings.newBuilder().apply {
                if ("notifyLogistics" in request.readMask.pathsList) notifyLogistics = settings.orderPush
            }.build()
        })
    }

    /** Saves the fields of the update mask; the answer is the settings as saved. */
    fun updateSettings(owner: LifecycleOwner, request: UpdateSettingsRequest): LiveData<UiState<Settings>> = liveData {
        emit(result {
            withContext(Dispatchers.IO) {
                if ("notifyLogistics" in request.updateMask.pathsList) {
                    call { service().updatePushOrder(request.settings.notifyLogistics).execute() }.close()
                }
                val settings = call { service().getSettings().execute() }
                Settings.newBuilder().setNotifyLogistics(settings.orderPush).build()
            }
        })
    }

    /** Deletes the member's account; [dryRun] only asks whether it can be deleted. */
    fun deleteAccount(owner: LifecycleOwner, dryRun: Boolean): LiveData<UiState<DeleteAccountResponse>> = liveData {
        emit(result { repository.deleteAccount(dryRun) })
    }

    /** Logs the member out, then runs [onDone]. */
    fun logout(onDone: () -> Unit) {
        viewModelScope.launch {
            repository.logout()
            onDone()
        }
    }

    private fun service() = ApiClientProvider(context).authClient().create(UserSettingsService::class.java)

    private fun <T> call(request: () -> retrofit2.Response<T>): T {
        val response = request()
        return response.body() ?: throw IOException("HTTP ${response.code()}")
    }

    private companion object {
        const val PROMOTION_NOTIFICATION = "promotion_notification"
        const val PROMOTION_TOPIC = "PROMOTION_ANDROID"
    }
}
