package common

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBinding
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import datastore.DataStoreRepository
import dialog.DialogHelper as ErrorDialogs
import tracking.Tracker
import ui.DialogHelper

/**
 * The base of every K screen. A subclass is a Hilt entry point of its own
 * (`@AndroidEntryPoint(BaseFragment::class) class X : Hilt_X<XBinding>()`) and gives:
 * [inflateBinding] (its view binding, then reachable as [binding] until the view is destroyed),
 * [getScreenName] (what the tracker reports) and [getRepository] (its DataStore). It may override
 * [onReload] (runs in onViewCreated, after the binding exists) and, for a Compose screen,
 * [getComposeView] + [useComposeView] + [ComposeContent].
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = inflateBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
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

    fun hideKeyboard() {
        val view = view ?: return
        val imm = view.context.getSystemService(InputMethodManager::class.java)
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun navigateBack(): Boolean = findNavController().popBackStack()

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface BaseEntryPoint {
        fun tracker(): Tracker
    }
}
