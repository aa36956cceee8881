package common

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import androidx.activity.addCallback
import androidx.annotation.IdRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.view.TitleBar
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import datastore.DataStoreRepository
import dialog.DialogHelper as ErrorDialogs
import tracking.Tracker
import ui.DialogHelper
import util.DialogConfig
import util.DialogFactory
import w9.TrackingSource

/**
 * The base of every K screen. A subclass is a Hilt entry point of its own
 * (`@AndroidEntryPoint(BaseFragment::class) class X : Hilt_X<XBinding>()`) and gives:
 * [inflateBinding] (its view binding, then reachable as [binding] until the view is destroyed),
 * [getScreenName] (what the tracker reports) and [getRepository] (its DataStore). It may override
 * [onReload] (runs in onViewCreated, after the binding exists) and, for a Compose screen,
 * [getComposeView] + [useComposeView] + [ComposeContent]; its bars ([hasTopBar],
 * [hasNavigationBar], [isFullScreen]), its back ([navigateBack], [shouldHandleBack]) and its retry
 * after an error ([onReload] without arguments).
 */
abstract class BaseFragment<VB : ViewBinding> : Fragment(), DialogHelper {

    private var viewBinding: VB? = null

    val binding: VB
        get() = viewBinding ?: throw IllegalStateException("${javaClass.simpleName}: binding used outside its view")

    /** The one dialog this screen shows at a time; dismissed with the view. */
    var currentDialog: Dialog? = null

    private var loadingDialog: Dialog? = null

    val tracker: Tracker
        get() = EntryPointAccessors.fromApplication(requireContext().applicationContext, BaseEntryPoint::class.java).tracker()

    abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    abstract override fun getScreenName(): String

    abstract fun getRepository(): DataStoreRepository

    /** Called from onViewCreated once the binding exists (again for each new view). */
    open fun onReload(savedInstanceState: Bundle?) {
    }

    open fun getComposeView(): ComposeView? = null

    open fun useComposeView(): Boolean = getComposeView() != null

    @Composable
    open fun ComposeContent() {
    }

    /** The screen's top bar (the TitleBar of its layout) shows; false hides it. */
    open fun hasTopBar(): Boolean = true

    /** The window's navigation bar shows on this screen. */
    open fun hasNavigationBar(): Boolean = true

    /** The screen takes the whole window: the window's status and navigation bars hide while it shows. */
    open val isFullScreen: Boolean = false

    /** A top-level screen has no back button in its top bar. */
    open fun isTopLevelScreen(): Boolean = false

    /** The screen takes the system back, which then runs [navigateBack] (as on a screen that gives its own). */
    open fun shouldHandleBack(): Boolean = false

    /** The retry after an error: the error alert of a screen that gives one offers it ([showError]). */
    open fun onReload() {
    }

    /** The order screens' view model, where their tracking comes from, and whether they use the shared scope. */
    open fun provideViewModel(): ViewModel? = null

    open fun getTrackingSource(): TrackingSource? = null

    open val useSharedScope: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = inflateBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBaseViews()
        if (shouldHandleBack() || gives("navigateBack")) {
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { navigateBack() }
        }
        if (useComposeView()) getComposeView()?.setContent { ComposeContent() }
        onReload(savedInstanceState)
    }

    override fun onDestroyView() {
        currentDialog?.dismiss()
        currentDialog = null
        hideLoading()
        viewBinding = null
        super.onDestroyView()
    }

    /** Shows or hides the screen's bars as it says: its top bar, and the window's system bars. */
    fun setupBaseViews() {
        view?.titleBar()?.let { bar ->
            if (!hasTopBar()) bar.visibility = View.GONE
            if (isTopLevelScreen()) bar.setBackVisibility(View.GONE)
        }
        val window = activity?.window ?: return
        WindowInsetsControllerCompat(window, window.decorView).run {
            show(WindowInsetsCompat.Type.systemBars())
            if (isFullScreen) {
                hide(WindowInsetsCompat.Type.systemBars())
            } else if (!hasNavigationBar()) {
                hide(WindowInsetsCompat.Type.navigationBars())
            }
        }
    }

    private fun View.titleBar(): TitleBar? =
        this as? TitleBar ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.titleBar() }

    /** Whether the screen gives its own [name] (a member of this base without arguments). */
    private fun gives(name: String) = javaClass.getMethod(name).declaringClass != BaseFragment::class.java

    fun isViewAlive(): Boolean = viewBinding != null && view != null

    /** The screen's content is shown: an enter transition the screen postponed may run. */
    fun onContentShown() {
        startPostponedEnterTransition()
    }

    /** Shows [dialog] as the current dialog, closing the one before. */
    fun showDialog(dialog: Dialog) {
        currentDialog?.dismiss()
        currentDialog = dialog
        dialog.show()
    }

    /** A spinner over the screen until [hideLoading]; back does not close it. */
    fun showLoading() {
        if (loadingDialog?.isShowing == true) return
        val context = context ?: return
        loadingDialog = Dialog(context).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            show()
        }
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /** Shows a message in the standard alert. */
    fun showMessage(message: String) = ErrorDialogs.showError(this, message, true)

    /**
     * Shows [error] in the standard alert; with [enableCancel] a tap outside or back closes it. A
     * screen that gives a retry ([onReload]) offers it; OK brings the member back to [anchorId] (a
     * destination of the graph), when given.
     */
    fun showError(error: Throwable, enableCancel: Boolean = false, @IdRes anchorId: Int = 0) {
        val context = context ?: return
        currentDialog?.dismiss()
        currentDialog = DialogFactory.create(
            context,
            DialogConfig(
                messageText = error.message.orEmpty(),
                cancelable = enableCancel,
                negativeButtonText = if (gives("onReload")) context.getString(R.string.refresh) else null,
            ),
            { if (anchorId != 0) findNavController().popBackStack(anchorId, false) },
            { onReload() },
            enableCancel,
        )
    }

    fun hideKeyboard() {
        val view = view ?: return
        val imm = view.context.getSystemService(InputMethodManager::class.java)
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Back on this screen: the screen before. */
    open fun navigateBack() {
        findNavController().popBackStack()
    }

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface BaseEntryPoint {
        fun tracker(): Tracker
    }
}
