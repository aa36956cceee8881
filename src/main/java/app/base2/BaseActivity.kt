/*
 * Base activity that every screen builds on: it sets up the shared toolbar and content containers,
 * the status bar style and the Facebook callback manager, and keeps the screen's navigation model.
 * onCreate inflates the base layout, reads intentModel, binds the toolbar and containers, then
 * builds the toolbar pieces hidden; a subclass's later setContentView call puts its layout into
 * the content container under the overlay. Each resume compares the stored screen width with the
 * real one and restarts the whole app through the splash screen when they differ. intentModel is
 * saved to and restored from the Bundle under DisplayConfig.intentModelKey, and routed through
 * IntentRouter on restore. The toolbar getters build each view once; resetViews drops the back,
 * title, search and right views so those getters rebuild them.
 */
package app.base2

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.Process
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.FacebookSdk
import com.facebook.CallbackManager

import navigation.IntentRouter

import config.DisplayConfig

import app.navigation.ClickThrottle
import app.navigation.Navigator

import app.util2.AnalyticsTracker
import app.util2.AppUtils
import app.util2.CartUtils
import app.util2.SdkProvider

import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.activity.HomeActivity
import tw.com.zalrirex.shopping.activity.SearchActivity
import tw.com.zalrirex.shopping.activity.SplashActivity
import tw.com.zalrirex.shopping.application.ZalrirexApplication
import tw.com.zalrirex.shopping.contain_view.custom_layout.MainTabBar
import tw.com.zalrirex.shopping.contain_view.custom_view.TextRecordView
import tw.com.zalrirex.shopping.contain_view.custom_view.ToolbarSearchEditTextView
import tw.com.zalrirex.shopping.enum_package.PageType
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView
import tw.com.zalrirex.shopping.model.IntentModel

import kotlin.system.exitProcess

/**
 * Base screen that builds its toolbar pieces into toolbar_content_constraint_layout, places each
 * subclass layout inside content_constraint_layout, and keeps intentModel across new intents and
 * saved state. The back area, title, right icon area, right text, near-right icon area and history
 * link are built hidden in onCreate; a page shows the ones it uses.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Built by getLeftLayout: a 45dp-wide, full-height tap area at the left edge whose click goes
     * to backClickListener. It is null before the first getter call and again after resetViews.
     */
    @JvmField var backLayout: ConstraintLayout? = null
    @JvmField var backImage: ZalrirexImageView? = null
    @JvmField var titleText: ZalrirexTextView? = null
    /**
     * Built only when a page calls getSearchView; onCreate does not create it.
     */
    private var searchView: ToolbarSearchEditTextView? = null
    @JvmField var rightLayout: ConstraintLayout? = null
    private var rightIcon: ZalrirexImageView? = null
    @JvmField var rightText: ZalrirexTextView? = null
    @JvmField var nearRightLayout: ConstraintLayout? = null
    private var nearRightIcon: ZalrirexImageView? = null
    @JvmField var recordView: TextRecordView? = null
    /**
     * Layer over the page content for pop-up panels, kept above the page's own views.
     */
    @JvmField var overlayLayout: RelativeLayout? = null
    /**
     * Holds the tab bar, and is made visible only when getTabBar builds one.
     */
    private var mainLayout: ConstraintLayout? = null
    private var tabBar: MainTabBar? = null

    /**
     * Set from the launching intent in onCreate and onNewIntent, and from the saved Bundle in
     * onRestoreInstanceState. It is null when the extra is absent or is not an IntentModel.
     */
    @JvmField var intentModel: IntentModel? = null
    @JvmField var callbackManager: CallbackManager? = null
    @JvmField var toolbar: Toolbar? = null
    @JvmField var toolbarContentLayout: ConstraintLayout? = null
    /**
     * One instance per activity; the companion click handlers create their own Navigator on each
     * click instead of using this one.
     */
    @JvmField val navigator: Navigator = Navigator()
    @JvmField val context: Context = this

    private var contentLayout: ConstraintLayout? = null

    /**
     * The runtime subclass's simple name, so a subclass sees its own name here rather than
     * BaseActivity.
     */
    @JvmField var className: String = javaClass.simpleName

    /**
     * One listener shared by every back area this activity builds. It passes the activity to the
     * companion handler, which is what lets that static function call the private finishScreen.
     */
    private val backClickListener = View.OnClickListener { v -> onBackClicked(this@BaseActivity, v) }

    /**
     * After the platform's default back handling, the screen is also passed through the
     * application's finishActivity, the same path the toolbar back area uses.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        this.finishScreen()
    }

    /**
     * Runs last in onResume, after refreshScreenSize has had its chance to restart the app.
     */
    private fun finishIfNotInitialized() {
        // HomeActivity is never finished here. Any other screen closes itself while the screen
        // width, measured when the app starts, is still unknown.
        if (this@BaseActivity.javaClass != HomeActivity::class.java && DisplayConfig.contentWidths.width <= 0) {
            ZalrirexApplication.finishActivity(this@BaseActivity)
        }
    }

    /**
     * Measures the default display's width in pixels and compares it with the width stored in
     * DisplayConfig. For example, stored 1080 and measured 1080 does nothing, while stored 1080
     * and measured 1920 differs by 840 and triggers a restart. If the display is null, the metrics
     * stay at 0, so the difference equals the stored width.
     */
    private fun refreshScreenSize() {
        val defaultMetrics = DisplayMetrics()
        val display = (this@BaseActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        display?.getMetrics(defaultMetrics)
        // The 10-pixel tolerance absorbs small differences between the two measurements. A stored
        // width of 0 against any real screen wider than 10 pixels always restarts.
        if (Math.abs(DisplayConfig.contentWidths.width - defaultMetrics.widthPixels) > 10) {
            DisplayConfig.contentWidths = ZalrirexApplication.getScreenSize()
            this@BaseActivity.restartToSplash()
        }
    }

    /**
     * Closing always goes through the application's finishActivity, so it can keep its own record
     * of open screens in step.
     */
    private fun finishScreen() {
        ZalrirexApplication.finishActivity(this@BaseActivity)
    }

    /**
     * The safe cast yields null for a missing extra or a Parcelable of another type. The field is
     * overwritten even then, so a new intent without a model clears the old one.
     */
    private fun readIntentModel() {
        this@BaseActivity.getIntent()?.also { this@BaseActivity.intentModel = it.getParcelableExtra<Parcelable>(DisplayConfig.intentModelKey) as? IntentModel }
    }

    /**
     * The order matters. The base layout must be set before any findViewById, and the containers
     * must be found before the toolbar pieces are built, because every builder adds its view
     * through a nullable container and a null container leaves the view unattached.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        this@BaseActivity.setContentView(R.layout.activity_base_light)
        // The application id is set only when the SDK has not been initialized yet.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(AppUtils.getString(R.string.app_id_for_facebook))
        }
        this@BaseActivity.callbackManager = SdkProvider.getSdk(this@BaseActivity)

        // From Android M a white status bar with dark icons is used. Between Lollipop and M the
        // light-icon flag does not exist, so the bar is drawn black there instead.
        this@BaseActivity.applyStatusBarStyle(R.color.original_black, R.color.white)

        // Reading the model before a subclass's own onCreate body runs lets subclasses use
        // intentModel right after calling super.
        this@BaseActivity.readIntentModel()

        this@BaseActivity.toolbar = this@BaseActivity.findViewById(R.id.toolbar)

        this@BaseActivity.setSupportActionBar(this@BaseActivity.toolbar)
        // The page draws its own title in toolbarContentLayout, so the window title stays hidden.
        this@BaseActivity.supportActionBar?.setDisplayShowTitleEnabled(false)
        this@BaseActivity.toolbar?.setBackgroundColor(AppUtils.getColor(R.color.white))
        this@BaseActivity.toolbarContentLayout = this@BaseActivity.findViewById(R.id.toolbar_content_constraint_layout)
        this@BaseActivity.contentLayout = this@BaseActivity.findViewById(R.id.content_constraint_layout)
        this@BaseActivity.mainLayout = this@BaseActivity.findViewById(R.id.main_constraint_layout)

        // Each getter builds its view and attaches it to the toolbar content as a side effect; the
        // view is then hidden until the page shows it.
        this@BaseActivity.getLeftLayout().visibility = View.GONE
        this@BaseActivity.getTitleView().visibility = View.GONE
        this@BaseActivity.getRightLayout().visibility = View.GONE
        // These three are built directly and start hidden. The right text, record view and right
        // area all anchor to the right edge, so a page normally shows only one of them at a time.
        this@BaseActivity.initRightText()
        this@BaseActivity.initNearRightLayout()
        this@BaseActivity.initRecordView()
        this@BaseActivity.initOverlayLayout()
    }

    private fun initRightText() {
        this.rightText = ZalrirexTextView(this@BaseActivity).also {
            it.setId(View.generateViewId())
            it.gravity = Gravity.CENTER
            it.setTextColor(AppUtils.getColor(R.color.deep_black))
            // The text size comes from a dimension resource read as pixels and is then applied in
            // dip units.
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium).toFloat())
            it.maxLines = 1
            it.visibility = View.GONE
            val layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The right-side margin keeps the text the same distance from the edge as the right
            // icon.
            layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0)
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            it.layoutParams = layoutParams
            this@BaseActivity.toolbarContentLayout?.addView(it)
        }
    }

    /**
     * Same 45dp tap area with a 22dp icon as the right one; layoutRightButtons places it.
     */
    private fun initNearRightLayout() {
        // The area starts at the right edge; layoutRightButtons moves it left of the right area
        // when that one is visible.
        this.nearRightLayout = ConstraintLayout(this@BaseActivity).also {
            it.setId(View.generateViewId())
            it.isClickable = true
            it.visibility = View.GONE
            val layoutParams = ConstraintLayout.LayoutParams(AppUtils.dpToPx(45f), ViewGroup.LayoutParams.MATCH_PARENT)
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            it.layoutParams = layoutParams
            this@BaseActivity.toolbarContentLayout?.addView(it)
        }
        // Centered in its 45dp area by constraints on all four sides. It has no drawable until
        // setNearRightIcon is called.
        this.nearRightIcon = ZalrirexImageView(this@BaseActivity).also {
            it.scaleType = ImageView.ScaleType.FIT_XY
            val layoutParams = ConstraintLayout.LayoutParams(AppUtils.dpToPx(22f), AppUtils.dpToPx(22f))
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            it.layoutParams = layoutParams
            this.nearRightLayout?.addView(it)
        }
    }

    private fun initRecordView() {
        // Built with a null attribute set, hidden, and vertically centered at the right edge of
        // the toolbar content.
        this.recordView = TextRecordView(this@BaseActivity, null).also {
            it.setId(View.generateViewId())
            it.visibility = View.GONE
            val layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            it.layoutParams = layoutParams
            this@BaseActivity.toolbarContentLayout?.addView(it)
        }
    }

    private fun initOverlayLayout() {
        // A full-size child of the content container. Because it is added before any page layout,
        // setContentView brings it to the front each time a page layout is added.
        this.overlayLayout = RelativeLayout(this@BaseActivity).also {
            it.setId(View.generateViewId())
            it.visibility = View.GONE
            this@BaseActivity.contentLayout?.addView(it, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent must come first, because readIntentModel reads getIntent(); otherwise it would
        // read the old intent again.
        this@BaseActivity.setIntent(intent)
        this@BaseActivity.readIntentModel()
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause of every screen built on this class.
        AnalyticsTracker.logAppStart(this@BaseActivity)
    }

    /**
     * The platform calls this after onCreate, so intentModel is normally already set from the
     * intent. The Bundle is used only when that failed, and if the Bundle has no model either, the
     * app restarts through the splash screen and routing is skipped.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (this@BaseActivity.intentModel == null) {
            if (savedInstanceState.getParcelable<Parcelable>(DisplayConfig.intentModelKey) == null) {
                this@BaseActivity.restartToSplash()
                return
            } else {
                this@BaseActivity.intentModel = savedInstanceState.getParcelable(DisplayConfig.intentModelKey)
            }
        }
        if (this@BaseActivity.intentModel != null) {
            // Routing uses the restored model's page together with the model itself.
            IntentRouter.route(this@BaseActivity.intentModel!!.page, this@BaseActivity.intentModel!!)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs first because it can kill the process; the steps after it run only when the screen
        // width still matches.
        this@BaseActivity.refreshScreenSize()
        AppUtils.hideKeyboardFromFocus(this@BaseActivity)
        this@BaseActivity.refreshTabBarCount()
        // Copied only when a model exists, so screens without one leave the global flag at
        // whatever the last screen set.
        this@BaseActivity.intentModel?.also { ZalrirexApplication.skipHomeRedirect = it.skipHomeRedirect }
        AnalyticsTracker.logScreenView(this@BaseActivity)

        // The splash screen is closed as soon as any screen built on this class resumes.
        ZalrirexApplication.finishActivitiesOf(SplashActivity::class.java)
        this@BaseActivity.finishIfNotInitialized()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Stored only when non-null, under the same key that onRestoreInstanceState reads.
        if (this@BaseActivity.intentModel != null) {
            savedInstanceState.putParcelable(DisplayConfig.intentModelKey, this@BaseActivity.intentModel)
        }
    }

    /**
     * CLEAR_TASK with NEW_TASK starts the splash screen as the root of a cleared task. The current
     * process is then killed, so nothing held in this process's memory carries over;
     * exitProcess(0) follows as a second stop.
     */
    private fun restartToSplash() {
        val launchIntent = Intent(this@BaseActivity, SplashActivity::class.java).also { it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK) }
        this@BaseActivity.startActivity(launchIntent)
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    /**
     * Builds the back area once and returns the cached view after that. The fallback after the
     * elvis operator is a new layout that is not attached anywhere.
     */
    fun getLeftLayout(): ConstraintLayout {
        if (this.backLayout == null) {
            this.backLayout = ConstraintLayout(this@BaseActivity).also {
                it.setId(View.generateViewId())
                it.isClickable = true
                val layoutParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(AppUtils.dpToPx(45f), ViewGroup.LayoutParams.MATCH_PARENT)
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                it.layoutParams = layoutParams
                it.setOnClickListener(backClickListener)
                this@BaseActivity.toolbarContentLayout?.addView(it)
            }

            // A 22dp back arrow inset by the side margin. An ImageView is not clickable by
            // default, so taps on it reach the parent area's listener until setLeftClickListener
            // gives the image its own listener.
            this.backImage = ZalrirexImageView(this@BaseActivity).also {
                it.scaleType = ImageView.ScaleType.FIT_XY
                it.setImageResource(R.drawable.ic_left)
                val layoutParams = ConstraintLayout.LayoutParams(AppUtils.dpToPx(22f), AppUtils.dpToPx(22f))
                layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0)
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                it.layoutParams = layoutParams
                this.backLayout?.addView(it)
            }
        }
        return this.backLayout ?: ConstraintLayout(this@BaseActivity)
    }

    /**
     * Builds the tab bar once, sizes its view to full width and the tab-bar height, and reveals
     * mainLayout only at that point. Screens that never call this show no tab bar.
     */
    fun getTabBar(): MainTabBar {
        if (this.tabBar == null) {
            this@BaseActivity.tabBar = MainTabBar().also {
                val view = it.createView(this@BaseActivity)
                view?.setLayoutParams(ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.main_tab_bar_height)))
                this.mainLayout?.visibility = View.VISIBLE
                this.mainLayout?.addView(view)
            }
        }
        return this.tabBar ?: MainTabBar()
    }

    /**
     * Built like the back area but anchored to the right edge. The icon has no drawable until
     * setRightIcon is called and no listener until setRightClickListener is called.
     */
    fun getRightLayout(): ConstraintLayout {
        if (this.rightLayout == null) {
            this.rightLayout = ConstraintLayout(this@BaseActivity).also {
                it.setId(View.generateViewId())
                it.isClickable = true
                val layoutParams = ConstraintLayout.LayoutParams(AppUtils.dpToPx(45f), ViewGroup.LayoutParams.MATCH_PARENT)
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                it.layoutParams = layoutParams
                this@BaseActivity.toolbarContentLayout?.addView(it)
            }
            this.rightIcon = ZalrirexImageView(this@BaseActivity).also {
                it.scaleType = ImageView.ScaleType.FIT_XY
                val layoutParams = ConstraintLayout.LayoutParams(AppUtils.dpToPx(22f), AppUtils.dpToPx(22f))
                layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0)
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                it.layoutParams = layoutParams
                this.rightLayout?.addView(it)
            }
        }
        return this.rightLayout ?: ConstraintLayout(this@BaseActivity)
    }

    /**
     * A full-width search field with a side margin on both edges, vertically centered, and with
     * edit focus turned off so it behaves as a button. The whole view and its inner edit text get
     * separate click handlers that lead to different navigation.
     */
    fun getSearchView(): ToolbarSearchEditTextView {
        if (this.searchView == null) {
            this@BaseActivity.searchView = ToolbarSearchEditTextView(this@BaseActivity).also {
                it.setId(View.generateViewId())
                it.setEditFocus(this@BaseActivity, false)
                it.setSearchZalrirexTextviewVisibility(View.GONE)
                val layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0)
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                it.layoutParams = layoutParams
                it.setOnClickListener(View.OnClickListener { v -> onSearchViewClicked(this, v) })
                it.setSearchEditTextOnClick(View.OnClickListener { v -> onSearchEditClicked(this, v) })
                this@BaseActivity.toolbarContentLayout?.addView(it)
            }
        }
        return this.searchView ?: ToolbarSearchEditTextView(this@BaseActivity)
    }

    /**
     * A null listener is ignored, so the previous one stays. This only reaches views that already
     * exist: calling it before getLeftLayout, or after resetViews, has no effect. A listener set
     * here replaces the default finishing behavior.
     */
    open fun setLeftClickListener(listener: View.OnClickListener?) {
        if (listener != null) {
            this.backLayout?.setOnClickListener(listener)
            this.backImage?.setOnClickListener(listener)
        }
    }

    /**
     * All icons are reset first, then only the one that matches DisplayConfig.currentPage is
     * highlighted; any other page leaves them all reset. Calling getTabBar here builds the tab bar
     * if it is missing.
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
     * The drawable is set as the background, so it stretches to the icon's bounds. The layout is
     * replaced only when both width and height are positive: for example (res, 30f, 30f, 10f)
     * gives a 30dp square with a 10dp right margin, while zeros keep the current size. It does
     * nothing if getRightLayout has not built the icon.
     */
    open fun setRightIcon(resourceId: Int, width: Float, height: Float, rightMargin: Float) {
        this.rightIcon?.isClickable = true
        this.rightIcon?.setBackgroundResource(resourceId)
        if (width > 0 && height > 0) {
            val layoutParams = ConstraintLayout.LayoutParams(AppUtils.dpToPx(width), AppUtils.dpToPx(height))
            layoutParams.setMargins(0, 0, AppUtils.dpToPx(rightMargin), 0)
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            this.rightIcon?.layoutParams = layoutParams
        }
    }

    /**
     * The icon keeps its 22dp default size.
     */
    open fun setRightIcon(resourceId: Int) {
        // The icon keeps its 22dp default size.
        this.setRightIcon(resourceId, 0f, 0f, 0f)
    }

    /**
     * The right icon shows the list mode: model pictures or clothes pictures.
     */
    fun setCategoryIcon(isFunctionByModel: Boolean) {
        this.setRightIcon(if (isFunctionByModel) R.drawable.ic_list_model_new else R.drawable.ic_list_clothes_new)
    }

    fun setNearRightIcon(resourceId: Int) {
        // Also drawn as a background, keeping the 22dp centered size set in initNearRightIcon.
        this.nearRightIcon?.isClickable = true
        this.nearRightIcon?.setBackgroundResource(resourceId)
    }

    fun setNearRightClickListener(listener: View.OnClickListener?) {
        // A null listener is ignored, as in setLeftClickListener.
        if (listener != null) {
            this.nearRightLayout?.setOnClickListener(listener)
            this.nearRightIcon?.setOnClickListener(listener)
        }
    }

    /**
     * The near-right area sits left of the right area while that one shows, and at the right edge
     * otherwise.
     */
    fun layoutRightButtons() {
        val layoutParams = ConstraintLayout.LayoutParams(AppUtils.dpToPx(45f), ViewGroup.LayoutParams.MATCH_PARENT)
        val right = this.rightLayout
        if (right != null && right.visibility == View.VISIBLE) {
            layoutParams.rightToLeft = right.id
        } else {
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        }
        this.nearRightLayout?.layoutParams = layoutParams
    }

    open fun setRightClickListener(listener: View.OnClickListener?) {
        if (listener != null) {
            this.rightLayout?.setOnClickListener(listener)
            this.rightIcon?.setOnClickListener(listener)
        }
    }

    /**
     * Reads the field rather than getTabBar, so the count is updated only on screens that already
     * built a tab bar, and none is created here.
     */
    open fun refreshTabBarCount() {
        val cartCount = CartUtils.getCartCount()
        tabBar?.setShoppingCartCount(cartCount)
    }

    /**
     * Clears every view in the toolbar content, including the right text, near-right area and
     * record view, but only the back, title, search and right fields are set to null. Those four
     * getters then build fresh views, while the other three fields still point at views that are
     * no longer attached.
     */
    fun resetViews() {
        this.toolbar?.visibility = View.VISIBLE
        this.toolbar?.setBackgroundColor(AppUtils.getColor(R.color.white))
        this.toolbarContentLayout?.removeAllViews()
        this.backLayout?.removeAllViews()
        this.backLayout = null
        this.backImage = null
        this.titleText = null
        this.searchView = null
        this.rightLayout?.removeAllViews()
        this.rightLayout = null
        this.rightIcon = null
    }

    /**
     * Centered by constraints on all four sides. Its maximum width is the content width minus two
     * 45dp side areas: for example, at a width of 1080px where 45dp is 135px, the limit is 1080 −
     * 270 = 810px, and longer text ends with an ellipsis. This width is computed once, when the
     * view is built.
     */
    fun getTitleView(): ZalrirexTextView {
        if (this.titleText == null) {
            this.titleText = ZalrirexTextView(this@BaseActivity).also {
                it.setId(View.generateViewId())
                it.gravity = Gravity.CENTER
                it.setTextColor(AppUtils.getColor(R.color.deep_black))
                it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_title).toFloat())
                it.maxLines = 1
                it.ellipsize = TextUtils.TruncateAt.END
                it.maxWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width.toDouble() - (AppUtils.dpToPx(45f) * 2).toDouble())
                val layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                it.layoutParams = layoutParams
                this@BaseActivity.toolbarContentLayout?.addView(it)
            }
        }
        return this.titleText ?: ZalrirexTextView(this@BaseActivity)
    }


    /**
     * Between Lollipop and M, only prevColor is used, as the bar color. From M on, nowColor is
     * used: brown clears the light-status-bar flag so the icons turn light, white sets it so they
     * turn dark, and any other color keeps the current flag but still sets the bar color. Below
     * Lollipop the standard path does nothing.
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
            // Every lookup here is by reflection. Any exception is swallowed, so a device without
            // the expected class or method keeps the style set above. Brown clears the dark-mode
            // flag, white sets it, and other colors change nothing.
            val windowClass: Class<*> = this.window.javaClass
            try {
                val layoutParamsClass = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val darkModeFlag = field.getInt(layoutParamsClass)
                val setExtraFlags = windowClass.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                when (nowColor) {
                    R.color.zalrirex_brown -> {
                        setExtraFlags.invoke(window, 0, darkModeFlag)
                    }
                    R.color.white -> {
                        setExtraFlags.invoke(window, darkModeFlag, darkModeFlag)
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * The base light layout goes to the real setContentView, the plain base layout is ignored, and
     * any other layout is inflated into the content container. A subclass must therefore call this
     * after super.onCreate; before that, contentLayout is still null and the page layout is
     * dropped.
     */
    override fun setContentView(resourceId: Int) {
        when (resourceId) {
            R.layout.activity_base_light -> {
                super.setContentView(R.layout.activity_base_light)
            }
            R.layout.activity_base -> {
            }
            else -> {
                // Inflating with a null parent drops the root layout params from the XML; the
                // match-parent params passed to addView replace them.
                val contentView: View = LayoutInflater.from(this@BaseActivity).inflate(resourceId, null)
                // 子頁版型放入內容容器
                this.contentLayout?.addView(contentView, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                // The overlay stays above the page it covers.
                this.overlayLayout?.bringToFront()
            }
        }
    }

    private companion object {
        /**
         * The screen closes only when ClickThrottle.allowSlowClick() returns true, so taps that
         * the throttle rejects do nothing.
         */
        fun onBackClicked(activity: BaseActivity, view: View?) {
            if (view != null && ClickThrottle.allowSlowClick()) {
                activity.finishScreen()
            }
        }

        /**
         * The keyboard is hidden for whatever view has focus before the search page opens; with no
         * focused view, the search page simply opens.
         */
        fun onSearchEditClicked(activity: BaseActivity, view: View?) {
            if (view != null) {
                (activity.currentFocus?.also {
                    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0)
                })
                Navigator().openPage(activity, PageType.SEARCH)
            }
        }

        /**
         * If the screen below this one is already the search page, this screen just closes to
         * return there instead of opening a second search page.
         */
        fun onSearchViewClicked(activity: BaseActivity, view: View?) {
            if (view != null) {
                val prevActivity = ZalrirexApplication.getPreviousActivity()
                if (prevActivity?.javaClass != null && prevActivity.javaClass == SearchActivity::class.java) {
                    ZalrirexApplication.finishActivity(activity)
                } else {
                    Navigator().openPage(activity, PageType.SEARCH)
                }
            }
        }
    }
}
