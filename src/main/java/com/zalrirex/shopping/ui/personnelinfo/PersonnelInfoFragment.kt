/*
 * Shows the signed-in user's profile: name and avatar come from a Profile emitted by the view
 * model's LiveData, while member version and phone area code are loaded in a view-scoped
 * coroutine. onViewCreated wires the click handlers, starts observing the profile, then clears
 * WebView cookies. onReload resubscribes the view model before observing again. The observedOwner
 * guard keeps exactly one observer per view lifecycle owner. Dialog openers return early while any
 * child fragment exists, so only one dialog shows at a time.
 */
package com.zalrirex.shopping.ui.personnelinfo

import main.MainViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import auth.AuthManager
import proto.MemberCardResponse
import com.bugsnag.android.Bugsnag
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.settings.SettingsFragmentDirections
import common.BaseFragment
import common.PersonnelInfoViewModel
import databinding.FragmentPersonnelInfoBinding
import datastore.DataStoreRepository
import dialog.showError
import javax.inject.Inject
import kotlinx.coroutines.launch
import proto.Profile
import picker.ChoosePhotoDialog
import state.UiState
import util.ImageSize
import util.displayPickerVersion
import util.loadImage
import androidx.navigation.findNavController as findViewNavController
import util.navigateToLogin
import util.navigateTo
import dagger.hilt.android.AndroidEntryPoint
import util.showToast
import web.memberCardPage

/**
 * 個人資料介面 Fragment
 */
@AndroidEntryPoint(BaseFragment::class)
class PersonnelInfoFragment : Hilt_PersonnelInfoFragment<FragmentPersonnelInfoBinding>() {
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    @Inject
    lateinit var authManager: AuthManager

    // 個人資料 ViewModel
    private val personnelViewModel: PersonnelInfoViewModel by viewModels()

    //認證相關
    private val authViewModel: MainViewModel by activityViewModels()

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = FragmentPersonnelInfoBinding.inflate(inflater, container, false)

    override fun getScreenName(): String = "PersonnelInfoFragment"

    /**
     * Hands the injected repository to BaseFragment, which asks for it through this override.
     */
    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 設置View
        setupViews()

        // 設置觀察者
        observePersonnelData()

        // 清除webview cookies
        clearWebCookies()
    }

    /**
     * 清除webview cookies
     */
    private fun clearWebCookies() {
        // Any exception thrown while clearing cookies is discarded, so view setup still completes.
        runCatching {
            val cookieManager = CookieManager.getInstance()
            // A null callback means no completion result is received; flush then writes the
            // cleared cookie store to storage.
            cookieManager.removeAllCookies(null)
            cookieManager.flush()
        }
    }


    /**
     * Subscribing first gives the LiveData a source; the following observe call adds no second
     * observer if the owner is unchanged.
     */
    override fun onReload(savedInstanceState: Bundle?) {
        // 訂閱個人資料
        personnelViewModel.subscribePersonnel(viewLifecycleOwner)

        observePersonnelData()
    }

    /**
     * Holds the view lifecycle owner that already observes personnelFlow, compared by identity. A
     * recreated view brings a new owner, which makes observePersonnelData register again.
     */
    private var observedOwner: LifecycleOwner? = null

    /**
     * 訂閱個人資料資訊
     */
    private fun observePersonnelData() {
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        // Each emission is cast to UiState<*> before dispatch; the observer is removed when this
        // view lifecycle ends.
        personnelViewModel.personnelFlow.observe(viewLifecycleOwner) { uiStateObject ->
            handleUiState(uiStateObject as UiState<*>)
        }
    }

    /**
     * 狀態處理
     */
    private fun handleUiState(uiState: UiState<*>) {
        // OrderEvent carries a Profile to render. ErrorState shows its error with the flag true.
        // Any other state leaves the screen unchanged.
        when (uiState) {
            is UiState.OrderEvent -> {
                showPersonnel(uiState.data as Profile)
            }

            is UiState.ErrorState -> {
                showError(uiState.error, true)
            }

            else -> {

            }
        }
    }

    /**
     * 展示資料
     */
    private fun showPersonnel(personnelInfo: Profile) {
        val currentBinding = binding
        // 用戶頭像
        val userAvatar = currentBinding.avatar

        // 標題上的用戶名
        val userName = currentBinding.tvName

        // 更新UI
        currentBinding.run {
            // The avatar is loaded from photoUrl at original size, not a scaled thumbnail.
            userAvatar.loadImage(personnelInfo.photoUrl, size = ImageSize.ORIGINAL)

            userName.text = personnelInfo.name
        }
    }

    /**
     * 初始化設定
     */
    private fun setupViews() = binding.run {
        // 設置點擊監聽器
        personnelHeader.setOnClickListener { onAvatarClick(it) }
        // The binding is passed along so the edit dialog can start from the name text currently
        // shown.
        userName.setOnClickListener { onNameClick(this, it) }

        tvOtherAddressBook.setOnClickListener { onFirstItemClick(it) }
        tvHistoryOrder.setOnClickListener { onSecondItemClick(it) }
        cvMyCard.setOnClickListener { onCardClick(it) }

        // 初始化顯示屬性
        viewLifecycleOwner.lifecycleScope.launch {
            // Both values are fetched one after the other inside a coroutine tied to the view
            // lifecycle, so the work is cancelled when the view is destroyed.
            val memberVersion = personnelViewModel.fetchMemberVersion()
            val countryAreaCode = personnelViewModel.getCountryAreaCode()
            // Skip view updates once the fragment's view is no longer available
            if (!isViewAlive()) return@launch
            // 會員版本
            binding.cardTypeView.text = displayPickerVersion(memberVersion, binding.cardTypeView.context)

            // 電話區域號碼
            if (countryAreaCode.isBlank()) {
                // An empty or whitespace-only code falls back to the region_tw label in onSurface
                // color. A non-blank code is shown as-is and keeps its existing color.
                binding.areaCode.text = resources.getString(R.string.region_tw)
                // 取得色碼
                val color = ContextCompat.getColor(requireContext(), R.color.md_theme_onSurface)
                binding.areaCode.setTextColor(color)
            } else {
                binding.areaCode.text = countryAreaCode
            }
        }
    }

    /**
     * 點選頭像處理
     * @param view 觸發事件的view
     */
    private fun onAvatarClick(view: View) {
        // A child fragment being present means a dialog is already open; returning here avoids
        // stacking a second one.
        val fragmentList = childFragmentManager.fragments
        if (fragmentList.isNotEmpty()) {
            return
        }
        //先進行 Firebase 認證狀態檢查
        val currentAuthUser = Firebase.auth.currentUser

        //確認 Firebase 會話狀態
        if (currentAuthUser == null) {
            // With no Firebase user, these steps run in order: report to Bugsnag, show the toast,
            // log out through authManager, then go to login with the shared MainViewModel. The
            // photo dialog is not opened.
            viewLifecycleOwner.lifecycleScope.launch {

                //通知 bugsnag
                Bugsnag.notify(IllegalStateException("Firebase session expired, force user logout"))

                //提示會話已過期
                this@PersonnelInfoFragment.showToast(R.string.session_expired)

                //執行登出操作
                authManager.logout()

                //導航至登入介面
                findNavController().navigateToLogin(authViewModel)
            }

            return
        }

        // The dialog passes the picked image string back to onAvatarPicked. The dialog class's
        // toString() serves as the fragment tag.
        val choosePhotoDialog = ChoosePhotoDialog.newInstance { onAvatarPicked(it) }
        choosePhotoDialog.show(
            childFragmentManager,
            ChoosePhotoDialog.toString()
        )
    }

    /**
     * 當頭像已被挑出
     *
     * @param hash 選取的圖片
     */
    private fun onAvatarPicked(hash: String) {
        // Only the on-screen avatar changes here; nothing is saved from this method.
        binding.avatar.loadImage(hash, size = ImageSize.ORIGINAL)
    }

    /**
     * 點選名字處理
     * @param currentBinding 當前layout
     * @param view 觸發事件的view
     */
    private fun onNameClick(currentBinding: FragmentPersonnelInfoBinding, view: View) {
        val fragmentList = childFragmentManager.fragments
        if (fragmentList.isNotEmpty()) {
            return
        }
        // The dialog opens with the displayed name and reports the edited value to onNameSelected.
        val editNameDialog = EditNameDialog.newInstance(currentBinding.tvName.text.toString(), ::onNameSelected)
        editNameDialog.show(
            childFragmentManager,
            EditNameDialog.toString()
        )
    }

    /**
     * 當名字已被挑出(編輯)
     *
     * @param name 名字
     */
    private fun onNameSelected(name: String) {
        // Updates only the displayed name text.
        binding.tvName.text = name
    }

    /**
     * 點選其他地址簿處理
     * @param view 觸發事件的view
     */
    private fun onFirstItemClick(view: View) {
        // Opens the other-address-book screen through the fragment's NavController.
        val action = PersonnelInfoFragmentDirections.actionToOtherAddressBook()
        findNavController().navigateTo(action)
    }

    /**
     * 點選訂單處理
     * @param view 觸發事件的view
     */
    private fun onSecondItemClick(view: View) {
        // Opens the order-history screen the same way.
        val action = PersonnelInfoFragmentDirections.actionToHistoryOrder()
        findNavController().navigateTo(action)
    }

    /**
     * 點選補打會員卡處理
     * @param view 觸發事件的view
     */
    private fun onCardClick(view: View) {
        // 開始載入會員卡資訊
        showLoading()

        //取得後台會員卡資訊
        val resultLiveData = personnelViewModel.fetchMemberCard(viewLifecycleOwner)

        // Each tap creates a new LiveData and observer bound to the view lifecycle. Loading is
        // hidden on every emitted state, before any branch is taken.
        resultLiveData.observe(viewLifecycleOwner) { uiStateEvent ->
            // 會員卡資訊載入完成
            hideLoading()

            when (uiStateEvent) {
                is UiState.OrderEvent -> {
                    // A response without a memberCard returns without navigating, leaving only the
                    // hidden loader.
                    val cardInfo =
                        (uiStateEvent.data as MemberCardResponse).memberCard ?: return@observe

                    //編輯電子會員卡
                    val editMemberDialog =
                        SettingsFragmentDirections.actionToWebView(
                            memberCardPage(
                                cardInfo.url,
                                cardInfo.companyId,
                                cardInfo.cardType,
                                cardInfo.cardNo,
                                cardInfo.token,
                                true
                            )
                        )

                    // Navigates through the tapped view's NavController (the aliased
                    // findNavController) to a WebView built from the card's url, company, type,
                    // number and token, with true passed as the last argument.
                    view.findViewNavController().navigateTo(editMemberDialog)
                }

                is UiState.ErrorState -> {
                    // A failed fetch only shows a toast; the user stays on this screen.
                    showToast(R.string.card_retrieval_failed)
                }

                else -> {

                }
            }
        }
    }
}
