package app.base2

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.Process
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.FacebookSdk
import com.facebook.CallbackManager

import navigation.IntentRouter

import app.config.DisplayConfig

import app.navigation.ClickThrottle
import app.navigation.Navigator

import app.util2.AnalyticsTracker
import app.util2.AppUtils
import app.util2.CartUtils
import app.util2.ConfigStore
import app.util2.SdkProvider

import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.activity.HomeActivity
import tw.com.zalrirex.shopping.activity.SearchActivity
import tw.com.zalrirex.shopping.activity.SplashActivity
import tw.com.zalrirex.shopping.application.ZalrirexApplication
import tw.com.zalrirex.shopping.contain_view.custom_layout.MainTabLayout2
import tw.com.zalrirex.shopping.contain_view.custom_view.ToolbarSearchEditTextView
import tw.com.zalrirex.shopping.enum_package.PageType
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView
import tw.com.zalrirex.shopping.model.IntentModel

import kotlin.system.exitProcess

/**
 * Base screen that builds its toolbar pieces lazily into toolbar_content_constraint_layout, places
 * each subclass layout inside content_constraint_layout, and keeps intentModel across new intents
 * and saved state.
 */
abstract class BaseActivity2 : AppCompatActivity() {
    private var leftLayout: ConstraintLayout? = null
    private var leftIcon: ZalrirexImageView? = null
    private var titleView: ZalrirexTextView? = null
    private var searchView: ToolbarSearchEditTextView? = null
    private var rightLayout: ConstraintLayout? = null
    private var rightIcon: ZalrirexImageView? = null
    private var mainLayout: ConstraintLayout? = null
    private var tabBar: MainTabLayout2? = null

    var intentModel: IntentModel? = null
    var accountHelper: CallbackManager? = null
    var toolbar: Toolbar? = null
    var toolbarContentLayout: ConstraintLayout? = null

    private var contentLayout: ConstraintLayout? = null

    var className: String = javaClass.simpleName

    private val backClickListener = View.OnClickListener { v -> onBackClicked(this@BaseActivity2, v) }

    override fun onBackPressed() {
        super.onBackPressed()
        this.restartApp()
    }

    private fun restartIfNotInitialized() {
        // HomeActivity is never finished here. Any other screen closes itself while
        // ConfigStore.stats.count is zero or below.
        if (this@BaseActivity2.javaClass != HomeActivity::class.java && ConfigStore.stats.count <= 0.0) {
            ZalrirexApplication.finishActivity(this@BaseActivity2)
        }
    }

    private fun refreshScreenSize() {
        val defaultMetrics = DisplayMetrics()
        val display = (this@BaseActivity2.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        display?.getMetrics(defaultMetrics)
        // A drift of up to 10 px is tolerated. For example, a stored width of 1080 against a
        // current 1074 gives 6 and nothing happens. Against 1440 it gives 360, so the widths are
        // re-measured and the app restarts through the splash screen.
        if (Math.abs(DisplayConfig.contentWidths.width - defaultMetrics.widthPixels) > 10) {
            DisplayConfig.contentWidths = ZalrirexApplication.getScreenSize()
            this@BaseActivity2.restartToSplash()
        }
    }

    private fun restartApp() {
        ZalrirexApplication.finishActivity(this@BaseActivity2)
    }

    private fun readIntentModel() {
        this@BaseActivity2.getIntent()?.also { this@BaseActivity2.intentModel = it.getParcelableExtra<Parcelable>(DisplayConfig.intentModelKey) as? IntentModel }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The base layout must be set before the findViewById calls below. Subclasses call
        // setContentView with their own layout after super.onCreate, so that contentLayout already
        // exists; before that, the inflated view is not added anywhere.
        this@BaseActivity2.setContentView(R.layout.activity_base_light)
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(AppUtils.getString2(R.string.app_id_for_facebook))
        }
        this@BaseActivity2.accountHelper = SdkProvider.getSdk(this@BaseActivity2)

        this@BaseActivity2.applyStatusBarStyle(R.color.original_black, R.color.white)

        this@BaseActivity2.readIntentModel()

        this@BaseActivity2.setSupportActionBar(this@BaseActivity2.toolbar)

        this@BaseActivity2.toolbar = this@BaseActivity2.findViewById(R.id.toolbar)
        this@BaseActivity2.toolbar?.setBackgroundColor(AppUtils.getColor(R.color.white))
        this@BaseActivity2.toolbarContentLayout = this@BaseActivity2.findViewById(R.id.toolbar_content_constraint_layout)
        this@BaseActivity2.contentLayout = this@BaseActivity2.findViewById(R.id.content_constraint_layout)
        this@BaseActivity2.mainLayout = this@BaseActivity2.findViewById(R.id.main_constraint_layout)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        this@BaseActivity2.setIntent(intent)
        this@BaseActivity2.readIntentModel()
    }

    override fun onPause() {
        super.onPause()
        AnalyticsTracker.logAppStart(this@BaseActivity2)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // The model read from the intent wins. The saved copy is used only when the intent gave
        // none, and if both are missing the app restarts instead of routing.
        if (this@BaseActivity2.intentModel == null) {
            if (savedInstanceState.getParcelable<Parcelable>(DisplayConfig.intentModelKey) == null) {
                this@BaseActivity2.restartToSplash()
                return
            } else {
                this@BaseActivity2.intentModel = savedInstanceState.getParcelable(DisplayConfig.intentModelKey)
            }
        }
        if (this@BaseActivity2.intentModel != null) {
            IntentRouter.route(this@BaseActivity2.intentModel!!.page, this@BaseActivity2.intentModel!!)
        }
    }

    override fun onResume() {
        super.onResume()
        this@BaseActivity2.refreshScreenSize()
        AppUtils.hideKeyboardFromFocus(this@BaseActivity2)
        this@BaseActivity2.refreshTabBarCount()
        // The global flag changes only when a model is present; otherwise the previous value
        // stays.
        this@BaseActivity2.intentModel?.also { ZalrirexApplication.skipHomeRedirect = it.skipHomeRedirect }
        AnalyticsTracker.logScreenView(this@BaseActivity2)

        // Runs on every resume so back navigation never lands on a leftover splash screen.
        ZalrirexApplication.finishActivitiesOf(SplashActivity::class.java)
        this@BaseActivity2.restartIfNotInitialized()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Saved only when present; the restore path restarts the app if it finds nothing.
        if (this@BaseActivity2.intentModel != null) {
            savedInstanceState.putParcelable(DisplayConfig.intentModelKey, this@BaseActivity2.intentModel)
        }
    }

    private fun restartToSplash() {
        // CLEAR_TASK with NEW_TASK drops the whole back stack so splash opens in a fresh task. The
        // launch must be issued before the process is ended on the next lines.
        val launchIntent = Intent(this@BaseActivity2, SplashActivity::class.java).also { it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK) }
        this@BaseActivity2.startActivity(launchIntent)
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    /**
     * Built once on first call and attached to the toolbar content. A 22dp icon sits inside a 45dp
     * tap area, and tapping it goes back by default.
     */
    fun getLeftLayout(): ConstraintLayout {
        if (this.leftLayout == null) {
            this.leftLayout = ConstraintLayout(this@BaseActivity2).also {
                it.setId(View.generateViewId())
                it.isClickable = true
                val layoutParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(AppUtils.dpToPx(45f), ViewGroup.LayoutParams.MATCH_PARENT)
                layoutParams.leftToLeft = 0
                it.layoutParams = layoutParams
                it.setOnClickListener(backClickListener)
                this@BaseActivity2.toolbarContentLayout?.addView(it)
            }

            this.leftIcon = ZalrirexImageView(this@BaseActivity2).also {
                it.scaleType = ImageView.ScaleType.FIT_XY
                it.setImageResource(R.drawable.ic_left)
                val layoutParams = ConstraintLayout.LayoutParams(AppUtils.dpToPx(22f), AppUtils.dpToPx(22f))
                layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0)
                layoutParams.topToTop = 0
                layoutParams.bottomToBottom = 0
                layoutParams.leftToLeft = 0
                it.layoutParams = layoutParams
                this.leftLayout?.addView(it)
            }
        }
        return this.leftLayout ?: ConstraintLayout(this@BaseActivity2)
    }

    /**
     * Created on first call, which also makes mainLayout visible. Later calls return the same
     * instance.
     */
    fun getTabBar(): MainTabLayout2 {
        if (this.tabBar == null) {
            this@BaseActivity2.tabBar = MainTabLayout2().also {
                val view = it.createView(this@BaseActivity2)
                view?.setLayoutParams(ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.main_tab_bar_height)))
                this.mainLayout?.visibility = View.VISIBLE
                this.mainLayout?.addView(view)
            }
        }
        return this.tabBar ?: MainTabLayout2()
    }

    fun getRightLayout(): ConstraintLayout {
        if (this.rightLayout == null) {
            this.rightLayout = ConstraintLayout(this@BaseActivity2).also {
                it.setId(View.generateViewId())
                it.isClickable = true
                val layoutParams = ConstraintLayout.LayoutParams(AppUtils.dpToPx(45f), ViewGroup.LayoutParams.MATCH_PARENT)
                layoutParams.rightToRight = 0
                it.layoutParams = layoutParams
                this@BaseActivity2.toolbarContentLayout?.addView(it)
            }
            this.rightIcon = ZalrirexImageView(this@BaseActivity2).also {
                it.scaleType = ImageView.ScaleType.FIT_XY
                val layoutParams = ConstraintLayout.LayoutParams(AppUtils.dpToPx(22f), AppUtils.dpToPx(22f))
                layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0)
                layoutParams.topToTop = 0
                layoutParams.bottomToBottom = 0
                layoutParams.rightToRight = 0
                it.layoutParams = layoutParams
                this.rightLayout?.addView(it)
            }
        }
        return this.rightLayout ?: ConstraintLayout(this@BaseActivity2)
    }

    fun getSearchView(): ToolbarSearchEditTextView {
        if (this.searchView == null) {
            this@BaseActivity2.searchView = ToolbarSearchEditTextView(this@BaseActivity2).also {
                it.setId(View.generateViewId())
                it.setup(this@BaseActivity2, false)
                it.setSearchZalrirexTextviewVisibility(View.GONE)
                val layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0)
                layoutParams.topToTop = 0
                layoutParams.bottomToBottom = 0
                it.layoutParams = layoutParams
                it.setOnClickListener(View.OnClickListener { v -> onSearchViewClicked(this, v) })
                it.setSearchEditTextOnClick(View.OnClickListener { v -> onSearchEditClicked(this, v) })
                this@BaseActivity2.toolbarContentLayout?.addView(it)
            }
        }
        return this.searchView ?: ToolbarSearchEditTextView(this@BaseActivity2)
    }

    /**
     * A null listener is ignored, so the previous handler (back, by default) stays.
     */
    open fun setLeftClickListener(listener: View.OnClickListener?) {
        if (listener != null) {
            this.leftLayout?.setOnClickListener(listener)
            this.leftIcon?.setOnClickListener(listener)
        }
    }

    /**
     * All icons are reset first and then one tab is highlighted. A page matching no tab leaves
     * every icon in its reset state. This call creates the tab bar if it does not exist yet.
     */
    fun updateTabBarSelection() {
        getTabBar().resetIcons()
        if (DisplayConfig.currentPage == PageType.HOME.value) {
            getTabBar().setHomeIconAndColor(R.drawable.ic_home_fill, R.color.zalrirex_brown)
        } else if (DisplayConfig.currentPage == PageType.CATEGORY.value) {
            getTabBar().setCategoryIconAndColor(R.drawable.ic_menu_fill, R.color.zalrirex_brown)
        } else if (DisplayConfig.currentPage == PageType.SHOPPING_CART.value) {
            getTabBar().setShoppingCartIconAndColor(R.drawable.ic_shopping_cart_fill, R.color.zalrirex_brown)
        } else if (DisplayConfig.currentPage == PageType.MEMBER_CENTER.value) {
            getTabBar().setMemberIconAndColor(R.drawable.ic_person_fill, R.color.zalrirex_brown)
        }
    }

    /**
     * Does nothing until getRightLayout has created the icon. The resource is set as the
     * background, not the image. Size and margin change only when both width and height are
     * positive; otherwise the 22dp default stays.
     */
    open fun setRightIcon(resourceId: Int, width: Float, height: Float, rightMargin: Float) {
        this.rightIcon?.isClickable = true
        this.rightIcon?.setBackgroundResource(resourceId)
        if (width > 0 && height > 0) {
            val layoutParams = ConstraintLayout.LayoutParams(AppUtils.dpToPx(width), AppUtils.dpToPx(height))
            layoutParams.setMargins(0, 0, AppUtils.dpToPx(rightMargin), 0)
            layoutParams.topToTop = 0
            layoutParams.bottomToBottom = 0
            layoutParams.rightToRight = 0
            this.rightIcon?.layoutParams = layoutParams
        }
    }

    open fun setRightClickListener(listener: View.OnClickListener?) {
        if (listener != null) {
            this.rightLayout?.setOnClickListener(listener)
            this.rightIcon?.setOnClickListener(listener)
        }
    }

    /**
     * Reads the field directly so that showing a count never creates a tab bar.
     */
    open fun refreshTabBarCount() {
        val cartCount = CartUtils.getCartCount()
        tabBar?.setShoppingCartCount(cartCount)
    }

    /**
     * Clears the references so the next get call builds fresh views. The tab bar is left
     * untouched.
     */
    fun resetViews() {
        this.toolbar?.visibility = View.VISIBLE
        this.toolbar?.setBackgroundColor(AppUtils.getColor(R.color.white))
        this.toolbarContentLayout?.removeAllViews()
        this.leftLayout?.removeAllViews()
        this.leftLayout = null
        this.leftIcon = null
        this.titleView = null
        this.searchView = null
        this.rightLayout?.removeAllViews()
        this.rightLayout = null
        this.rightIcon = null
    }

    fun getTitleView(): ZalrirexTextView {
        if (this.titleView == null) {
            this.titleView = ZalrirexTextView(this@BaseActivity2).also {
                it.setId(View.generateViewId())
                it.gravity = Gravity.CENTER
                it.setTextColor(AppUtils.getColor(R.color.deep_black))
                it.setTextSize(1, AppUtils.getDimenPx(R.dimen.font_title).toFloat())
                it.maxLines = 1
                it.ellipsize = TextUtils.TruncateAt.END
                // Keeps the title clear of the two 45dp side areas. With a width of 1080 px and
                // 45dp = 135 px at density 3, the limit is 1080 - 270 = 810 px.
                it.maxWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width.toDouble() - (AppUtils.dpToPx(45f) * 2).toDouble())
                val layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.topToTop = 0
                layoutParams.bottomToBottom = 0
                layoutParams.leftToLeft = 0
                layoutParams.rightToRight = 0
                it.layoutParams = layoutParams
                this@BaseActivity2.toolbarContentLayout?.addView(it)
            }
        }
        return this.titleView ?: ZalrirexTextView(this@BaseActivity2)
    }


    /**
     * API 21–22 cannot switch status bar icon colour, so those versions use prevColor. From API
     * 23, brown clears the light-status-bar flag and white sets it. Other colours keep the current
     * flag but still set the bar colour.
     */
    fun applyStatusBarStyle(prevColor: Int, nowColor: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = AppUtils.getColor(prevColor)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            val systemUiVisibility = decorView.systemUiVisibility
            when (nowColor) {
                R.color.zalrirex_brown -> {
                    window.decorView.systemUiVisibility = systemUiVisibility and (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR).inv()
                }
                R.color.white -> {
                    window.decorView.systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
            window.statusBarColor = AppUtils.getColor(nowColor)
        }

        // MIUI 狀態列深色模式需透過反射設定
        if (Build.MANUFACTURER == "Xiaomi" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val clazz: Class<*> = this.window.javaClass
            try {
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val darkModeFlag = field.getInt(layoutParams)
                val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                // Mirrors the flag above: brown clears the dark-mode extra flag and white sets it.
                // Any reflection failure is swallowed and leaves the bar as it was.
                when (nowColor) {
                    R.color.zalrirex_brown -> {
                        extraFlagField.invoke(window, 0, darkModeFlag)
                    }
                    R.color.white -> {
                        extraFlagField.invoke(window, darkModeFlag, darkModeFlag)
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    override fun setContentView(resourceId: Int) {
        when (resourceId) {
            R.layout.activity_base_light -> {
                super.setContentView(R.layout.activity_base_light)
            }
            // This layout id is accepted but sets no view at all.
            R.layout.activity_base -> {
            }
            else -> {
                // Inflated without a parent, so the root's XML layout params are ignored and
                // MATCH_PARENT is applied when it is added.
                val inflate: View = LayoutInflater.from(this@BaseActivity2).inflate(resourceId, null)
                // 子頁版型放入內容容器
                this.contentLayout?.addView(inflate, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
    }

    private companion object {
        fun onBackClicked(activity: BaseActivity2, view: View?) {
            // Throttled so rapid taps do not finish several screens.
            if (view != null && ClickThrottle.allowSlowClick()) {
                activity.restartApp()
            }
        }

        fun onSearchEditClicked(activity: BaseActivity2, view: View?) {
            if (view != null) {
                (activity.currentFocus?.also {
                    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0)
                })
                Navigator().openPage(activity, PageType.SEARCH)
            }
        }

        fun onSearchViewClicked(activity: BaseActivity2, view: View?) {
            if (view != null) {
                val prevActivity = ZalrirexApplication.getPreviousActivity()
                // When the previous screen is a search screen, this one finishes to return to it
                // instead of stacking another search page.
                if (prevActivity?.javaClass != null && prevActivity.javaClass == SearchActivity::class.java) {
                    ZalrirexApplication.finishActivity(activity)
                } else {
                    Navigator().openPage(activity, PageType.SEARCH)
                }
            }
        }
    }
}
