/*
 * Loads the logged-in member's name and email once per ViewModel and shows them in a tab page,
 * followed by rows that open the member's screens. MemberViewModel's member LiveData emits
 * Loading, then either the data or an error. MemberFragment observes it in onReload, rebuilding
 * its rows on data and showing the error otherwise.
 */
package member

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import util.navigateTo
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import analytics.ScreenName
import app.api.MemberInfoService
import app.network.ApiClientProvider
import com.zalrirex.shopping.R
import common.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import databinding.TabPageBinding
import datastore.DataStoreRepository
import dialog.showError
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import state.UiState
import tw.com.zalrirex.shopping.api.model.MemberSimpleInfo

/** The logged-in member's basic data (the app's v1/users/info call). */
@HiltViewModel
class MemberViewModel @Inject constructor(@ApplicationContext private val context: Context) : ViewModel() {
    val member: LiveData<UiState<MemberSimpleInfo>> = liveData(Dispatchers.IO) {
        emit(UiState.Loading)
        // runCatching keeps an I/O failure of the blocking call as a value instead of ending the
        // block, and the IO dispatcher keeps that call off the main thread.
        val response = runCatching { ApiClientProvider(context).authClient().create(MemberInfoService::class.java).getSimpleInfo().execute() }
        val body = response.getOrNull()?.body()
        // A non-success reply or an empty body becomes an error naming the HTTP code, so a 401
        // gives "HTTP 401"; a thrown exception is passed on as it is.
        emit(if (body != null) UiState.OrderEvent(body) else UiState.ErrorState(response.exceptionOrNull() ?: IllegalStateException("HTTP ${response.getOrNull()?.code()}")))
    }
}

/** MainFragment's member tab (shown to a logged-in member only): who is logged in, and the member's screens. */
@AndroidEntryPoint(BaseFragment::class)
class MemberFragment : Hilt_MemberFragment<TabPageBinding>() {

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val viewModel by viewModels<MemberViewModel>()

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) = TabPageBinding.inflate(inflater, container, false)

    override fun getScreenName() = ScreenName.MEMBER.value

    override fun getRepository() = dataStoreRepository

    override fun onReload(savedInstanceState: Bundle?) {
        binding.title.setText(R.string.member)
        // Observing with viewLifecycleOwner stops updates when the view is destroyed; a later view
        // gets the last state again without a new request, since the builder block has finished.
        viewModel.member.observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.OrderEvent -> {
                    // Clearing first keeps rows from doubling when the state is delivered again.
                    binding.rows.removeAllViews()
                    // A blank or missing name or email is left out, so zero, one or two text rows
                    // come first.
                    listOf(state.data.name, state.data.email).filter { !it.isNullOrBlank() }.forEach { text ->
                        binding.rows.addView(TextView(requireContext()).apply {
                            this.text = text
                            textSize = 16f
                            // These padding values are pixels, not dp.
                            setPadding(0, 12, 0, 12)
                        })
                    }
                    // the member's own screens
                    listOf(
                        R.string.member_management to R.id.personnelInfoFragment,
                        R.string.member_my_favorite to R.id.favoriteFragment,
                        R.string.member_system to R.id.settingsFragment,
                        R.string.news_center to R.id.notificationFragment,
                        R.string.member_customer_service to R.id.csInfoFragment,
                    ).forEach { (text, screen) ->
                        binding.rows.addView(TextView(requireContext()).apply {
                            setText(text)
                            textSize = 16f
                            setPadding(0, 24, 0, 24)
                            // Each row navigates with no arguments.
                            setOnClickListener { findNavController().navigateTo(screen, null) }
                        })
                    }
                }
                is UiState.ErrorState -> showError(state.error)
                else -> {}
            }
        }
    }
}
