/*
 * Runs the online-service chat screen: the layout hosts a Compose ChatScreen, and the fragment
 * watches the same ChatViewModel's LiveData to show dialogs, navigate, copy text and open links.
 * Event-like values (strings, errors, flags) are reset on the view model before they are acted on,
 * so a later emission of the reset value is ignored and each event is handled once. Sending from
 * the select dialog is gated on a Firebase sign-in check that forces logout when no user is
 * present. While resumed, the "in_online_service" flag in the data store is true; on pause it is
 * set back to false.
 */
package com.zalrirex.shopping.ui.chat

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bugsnag.android.Bugsnag
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.product.ProductDialog
import dagger.hilt.android.AndroidEntryPoint
import state.UiState
import dialog.DialogHelper
import common.BaseFragment
import chat.ChatArgs
import chat.ChatRoom
import chat.ChatScreen
import chat.ChatViewModel
import analytics.ScreenName
import javax.inject.Inject
import kotlinx.coroutines.launch
import main.MainViewModel as SessionViewModel
import auth.AuthManager
import datastore.DataStoreRepository
import databinding.ChatBinding
import util.DialogConfig as DialogData
import util.DialogFactory
import util.IntentLauncher
import util.ToastHelper
import util.navigateTo
import util.navigateToLogin
import util.navigateToWeb
import util.copyMessage
import select.SelectDialog
import select.SelectKind

/**
 * Hilt injects authManager and dataStoreRepository into the fragment, so they cannot be used
 * before the fragment is attached.
 */
@AndroidEntryPoint(BaseFragment::class)
class ChatFragment :
    Hilt_ChatFragment<ChatBinding>() {
    override fun getScreenName() = ScreenName.ONLINE_SERVICE.value
    private val dataStore get() = dataStoreRepository
    override fun getRepository() = dataStoreRepository

    @Inject
    lateinit var authManager: AuthManager
    private val navArgs: ChatArgs by navArgs()
    private val chatViewModel: ChatViewModel by viewModels()
    private val sessionViewModel: SessionViewModel by activityViewModels()
    /**
     * Holds the chat-state LiveData from the last observeChatState call so its observers can be
     * removed before a new one is requested; null until the first call.
     */
    private var chatStateLiveData: LiveData<*>? = null

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository
    /**
     * The Compose content gets the same fragment-scoped chatViewModel that the observers below
     * use, so UI actions in ChatScreen reach these handlers.
     */
    override fun inflateBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): ChatBinding {
        val binding = ChatBinding.inflate(inflater, container, false)
        binding.composeView.setContent {
            ChatScreen(viewModel = chatViewModel)
        }
        return binding
    }

    /**
     * Reattaches the view model to the view lifecycle and resubscribes to chat state; the
     * context?.let skips the resubscribe when the fragment has no context.
     */
    override fun onReload(savedInstanceState: Bundle?) {
        chatViewModel.attach(viewLifecycleOwner)
        context?.let { observeChatState(it) }
    }

    /**
     * setupViews shows the spinner before the observers are registered, so the first chat-state
     * emission is what hides it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeChatState(view.context)
        observeViewModel(view.context)
    }

    /**
     * Releases the view model before the base class tears down the view; it is the counterpart of
     * attach in onReload.
     */
    override fun onDestroyView() {
        chatViewModel.release()
        super.onDestroyView()
    }

    /**
     * Launched on the fragment's lifecycleScope rather than the view's, and paired with onResume
     * to keep the flag true only while the screen is resumed.
     */
    override fun onPause() {
        super.onPause()
        lifecycleScope.launch {
            dataStore.setBoolean("in_online_service", false)
        }
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            dataStore.setBoolean("in_online_service", true)
        }
    }

    /** The spinner shows until the conversation is open. */
    private fun setupViews() {
        binding.progress.show()
    }

    /**
     * Removes the previous observers first so repeated calls from onReload do not stack duplicate
     * handlers; each call asks the view model for a new chat-state LiveData for the current room
     * and order arguments.
     */
    private fun observeChatState(context: Context) {
        chatStateLiveData?.removeObservers(viewLifecycleOwner)
        chatViewModel.dialogState.removeObservers(viewLifecycleOwner)
        val chatState = chatViewModel.chatState(
            context,
            navArgs.chatRoomId,
            navArgs.orderId
        )
        chatStateLiveData = chatState
        chatState
            .observe(viewLifecycleOwner) { state -> handleChatState(state) }
        chatViewModel.dialogState.observe(viewLifecycleOwner) { state -> handleDialogState(state) }
    }

    private fun observeViewModel(context: Context) {
        chatViewModel.error.observe(viewLifecycleOwner) { handleError(it) }
        chatViewModel.loading.observe(viewLifecycleOwner) { handleLoading(it) }
        chatViewModel.roomNavigation.observe(viewLifecycleOwner) { navigateToChatRoom(it) }
        chatViewModel.productAction.observe(viewLifecycleOwner) { showProductAction(it) }
        chatViewModel.loginState.observe(viewLifecycleOwner) { handleLoginState(it) }
        chatViewModel.loginRequired.observe(viewLifecycleOwner) { onLoggedInChanged(context, it) }
        chatViewModel.confirmSend.observe(viewLifecycleOwner) { showSendConfirm(context, it) }
        chatViewModel.copyMessage.observe(viewLifecycleOwner) { handleMessageAction(it) }
        chatViewModel.linkOpen.observe(viewLifecycleOwner) { openLink(it) }
    }

    /**
     * Returns false at once when Firebase has no current user, while the reporting, toast, logout
     * and navigation to login run later in a view-scoped coroutine; callers must stop on false.
     */
    private fun ensureSignedIn(): Boolean {
        val currentUser = Firebase.auth.currentUser
        if (currentUser == null) {
            viewLifecycleOwner.lifecycleScope.launch {
                val exception =
                    IllegalStateException("Firebase session expired, force user logout")
                Bugsnag.notify(exception)
                ToastHelper.show(this@ChatFragment, R.string.error_firebase)
                authManager.logout()
                findNavController().navigateToLogin(sessionViewModel)
            }
            return false
        }
        return true
    }

    /**
     * Only true is acted on; writing false back consumes the event, and that false emission
     * reaches this observer but does nothing.
     */
    private fun onLoggedInChanged(context: Context, isLogin: Boolean) {
        if (isLogin) {
            if (!ensureSignedIn()) return
            chatViewModel.loginRequired.value = false
            showChatDialog(context)
        }
    }

    /**
     * The empty-children guard stops a second dialog from opening while any child fragment is
     * already showing; the chosen text is sent as a chat message.
     */
    private fun showChatDialog(context: Context) {
        if (childFragmentManager.fragments.isEmpty()) {
            val selectDialog = SelectDialog.newInstance(SelectKind.CHAT) { msg ->
                sendChatMessage(context, msg)
            }
            selectDialog.show(childFragmentManager, SelectDialog.Companion.toString())
        }
    }

    private fun sendChatMessage(context: Context, msg: String) {
        chatViewModel.sendMessage(context = context, text = msg)
    }

    /**
     * Uses the same empty-children guard as showChatDialog; the hash goes in as the only element
     * of the third list argument.
     */
    private fun showProductDialog(hash: String) {
        if (this.childFragmentManager.fragments.isEmpty()) {
            val dialogFragment = ProductDialog.Companion.newInstance(
                0, arrayListOf(""), arrayListOf(hash), arrayListOf("")
            )
            dialogFragment.show(
                this.childFragmentManager,
                ProductDialog.Companion.toString()
            )
        }
    }

    /**
     * Every state hides the spinner and calls onContentShown. For an OrderEvent, orderLoad is set
     * only when the argument orderId is non-blank and differs from the event's id: orderId "A"
     * with data.id "B" sets orderLoad to "A", while a blank orderId does nothing.
     */
    private fun handleChatState(state: UiState<ChatRoom>) {
        binding.progress.hide()
        if (state is UiState.ErrorState) {
            DialogHelper.showError(this, state.error)
        } else if (state is UiState.OrderEvent) {
            if (navArgs.orderId.isNotBlank() && state.data.id != navArgs.orderId) {
                chatViewModel.orderLoad.value = navArgs.orderId
            }
        }
        onContentShown()
    }

    private fun handleDialogState(state: UiState<*>) {
        if (state is UiState.ErrorState) {
            DialogHelper.showError(this, state.error)
        }
    }

    /**
     * confirmSend is cleared before the dialog opens; the first callback resends the pending text
     * and the second discards it, and both dismiss the current dialog first.
     */
    private fun showSendConfirm(context: Context, pendingMessage: String) {
        if (pendingMessage.isNotBlank()) {
            chatViewModel.confirmSend.value = ""
            val dialog = DialogFactory.create(
                requireContext(), DialogData(
                    R.string.chatting_dialog_resend,
                    resources.getDimension(R.dimen.text_size_20),
                    getString(R.string.common_dialog_title),
                    getString(R.string.chatting_dialog_subtitle),
                    true,
                    getString(R.string.basic_cancel)
                ),
                { onResendClicked(context, pendingMessage, it) },
                { onDiscardClicked(pendingMessage, it) }
            )
            showDialog(dialog)
        }
    }

    private fun onResendClicked(context: Context, pendingMessage: String, v: View) {
        currentDialog?.dismiss()
        chatViewModel.resendMessage(context, pendingMessage)
    }

    private fun onDiscardClicked(pendingMessage: String, v: View) {
        currentDialog?.dismiss()
        chatViewModel.discardMessage(pendingMessage)
    }

    private fun handleMessageAction(copyMessage: String) {
        if (copyMessage.isNotBlank()) {
            chatViewModel.copyMessage.value = ""
            copyMessage(copyMessage)
        }
    }

    /**
     * Shop links stay inside the app through the web destination; any other link goes to an
     * ACTION_VIEW intent.
     */
    private fun openLink(link: String) {
        if (link.isNotBlank()) {
            chatViewModel.linkOpen.value = ""
            val uri = Uri.parse(link)
            if (isShopLink(uri)) {
                navigateToWeb(findNavController(), link)
            } else {
                IntentLauncher.launch(this, Intent(Intent.ACTION_VIEW, uri))
            }
        }
    }

    private fun isShopLink(uri: Uri): Boolean {
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme != "https" && scheme != "http") return false
        val host = uri.host?.lowercase() ?: return false
        return host == "shop.example" || host.endsWith(".shop.example")
    }

    /**
     * Null errors are ignored; a non-null error is cleared to null before it is shown, so it
     * appears once.
     */
    private fun handleError(error: Throwable?) {
        error?.let {
            chatViewModel.error.value = null
            DialogHelper.showError(this, it)
        }
    }

    private fun handleLoading(isLoading: Boolean) {
        if (isLoading) {
            showLoading()
        } else
            hideLoading()
    }

    /**
     * Called only for its side effect when logged in; the returned Boolean is ignored here.
     */
    private fun handleLoginState(isLogin: Boolean) {
        if (isLogin) {
            ensureSignedIn()
        }
    }

    /**
     * With a blank chatRoomId argument, the list destination is pushed before the room; otherwise
     * the room is opened directly through toChatRoom.
     */
    private fun navigateToChatRoom(roomId: String) {
        if (roomId.isNotBlank()) {
            chatViewModel.roomNavigation.value = ""
            if (navArgs.chatRoomId.isBlank()) {
                val navController = findNavController()
                navController.navigateTo(
                    ChatDirections.toList(5)
                )
                findNavController().navigateTo(ChatDirections.toRoom(roomId))
            } else {
                findNavController().navigateTo(ChatDirections.toChatRoom(roomId))
            }
        }
    }

    /**
     * Same clear-then-act pattern as the other string events, so a blank hash is ignored.
     */
    private fun showProductAction(hash: String) {
        if (hash.isNotBlank()) {
            chatViewModel.productAction.value = ""
            showProductDialog(hash)
        }
    }
}
