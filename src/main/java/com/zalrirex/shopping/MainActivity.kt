/*
 * Hosts the app's single navigation screen. It routes launch and new intents to in-app
 * destinations and keeps the splash screen up until navigation is locked. On every resume it polls
 * for a deep link, reapplies the weather overlay and checks for a Play in-app update.
 * navigationLocked links three paths: the splash condition reads it, a one-second timer sets it,
 * and any launch URL sets it at once. lastUrl is written by handleLaunchIntent and cleared in
 * onPause, so a repeated link is skipped only until the next pause. Push-topic subscription
 * follows the notification permission flow, and DialogHelper fragments can be queued behind one
 * shared dialog and are tracked on attach and detach.
 */
package com.zalrirex.shopping

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatDelegate
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.facebook.CallbackManager
import com.github.matteobattilana.weather.PrecipType
import com.github.matteobattilana.weather.WeatherView
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.bugsnag.android.Bugsnag
import dagger.hilt.android.AndroidEntryPoint
import java.time.Instant
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import util.ClientReleaser
import util.DialogConfig
import util.DialogFactory
import util.IntentLauncher
import util.NavigationHelper
import util.RequestFactory
import auth.AuthManager
import network.NetworkRepository
import datastore.DataStoreRepository
import prefetch.Prefetcher
import tracking.Tracker
import ui.DialogHelper
import proto.AdTrackingRequest
import weather.WeatherInfo.WeatherState

@AndroidEntryPoint(BaseActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var networkRepository: NetworkRepository

    @Inject
    lateinit var prefetcher: Prefetcher

    @Inject
    lateinit var authManager: AuthManager

    @Inject
    lateinit var okhttp: OkHttpClient

    @Inject
    lateinit var tracker: Tracker

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    /**
     * Registered as a field initializer, so registration happens before the activity reaches
     * STARTED, as the Activity Result API requires. The granted flag goes to
     * onNotificationPermissionGranted.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            onNotificationPermissionGranted(it)
        }
    /**
     * Fragments waiting for the user's choice in pendingDialog. Filled by registerPendingFragment
     * and emptied by either dialog action or by onDestroy.
     */
    private val pendingFragments = mutableListOf<DialogHelper>()
    /**
     * Shared by all queued fragments: it is created only while null and is reset to null once
     * either action has handled the queue.
     */
    private var pendingDialog: Dialog? = null
    /**
     * Inflates the ViewStub on first access only, since a stub can be inflated once. It is null
     * when the inflated view is not a WeatherView, so every caller uses safe calls.
     */
    private val weatherView by lazy { inflateWeatherView() }
    /**
     * Follows the stored ad tracking id, with "" as the default, in the activity's lifecycle
     * scope. It is lazy because injected fields are only set once injection has run.
     */
    val adTrackingStore: LiveData<String> by lazy {
        dataStoreRepository.observeString("recorded_ad_tracking_id", "", lifecycleScope.coroutineContext)
    }

    /**
     * While false, the splash screen stays. Set to true by the timer in
     * startDelayedNavigationLock, or as soon as handleLaunchIntent finds a URL in the intent data
     * or extras; it is also writable from outside.
     */
    var navigationLocked = false
    /**
     * Last URL taken from the intent data or launch-uri extra. It is cleared in onPause, so a
     * repeated link is ignored only until the activity next pauses.
     */
    var lastUrl = ""
        private set
    /**
     * Receives the Play update flow result. It is registered in onCreate, before the first
     * checkForAppUpdate in onResume can use it.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<IntentSenderRequest>
    private var permissionDialog: Dialog? = null
    /**
     * Repeating snow animation. It is cancelled before each new effect and in onPause, so at most
     * one loop runs.
     */
    private var weatherJob: Job? = null
    /**
     * The effect is applied only when the state changes, before the field is updated. onResume
     * calls applyWeatherEffect directly because the stored state is unchanged after a pause.
     */
    var weatherState = WeatherState.NONE
        set(value) {
            if (value != field) {
                applyWeatherEffect(value)
            }
            field = value
        }

    val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    companion object {

        /**
         * Runs once when the class is initialized, so vector drawables can be loaded from
         * resources before any instance inflates its layout.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    /**
     * Every result goes to the Facebook callback manager first, creating it on first use, and then
     * to the normal dispatch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        IntentLauncher.install(this)
        super.onCreate(savedInstanceState)
        val splashScreen = installSplashScreen()
        setContentView(R.layout.activity_main)
        // Dark status and navigation bar icons on Android 8.0 and 8.1
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
        val rootView = window.decorView
        // Runs after the first layout pass, switches the status bar to dark icons and then removes
        // itself. Each step is wrapped so a failure cannot escape the callback.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    runCatching { WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true }
                    runCatching { rootView.viewTreeObserver.removeOnGlobalLayoutListener(this) }
                }
            },
        )
        Prefetcher.install(this)
        // Result of the immediate update flow; a non-OK result postpones the next update prompt.
        activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { onNotificationPermissionResult(it) }
        // Passing true makes the callbacks recursive, so fragments in child fragment managers are
        // tracked too.
        supportFragmentManager.registerFragmentLifecycleCallbacks(TrackingFragmentCallbacks(tracker), true)
        // The timer ends the splash even when no launch URL arrives.
        startDelayedNavigationLock()
        // The splash screen stays until the flag is set
        splashScreen.setKeepOnScreenCondition { isNavigationUnlocked() }
        checkNotificationPermission()
        observeAdTrackingId()
        // The same handling runs again in onNewIntent for intents delivered to the running
        // instance.
        handleLaunchIntent(intent)
    }

    override fun onDestroy() {
        ClientReleaser.release(null)
        runCatching {
            super.onDestroy()
            pendingFragments.clear()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleLaunchIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // The view is stopped, but weatherState is left as is, so onResume can restart the same
        // effect.
        if (weatherState != WeatherState.NONE) {
            weatherJob?.cancel()
            weatherView?.run {
                setWeatherData(PrecipType.CLEAR)
                setEmissionRate(0f)
                setSpeed(0)
            }
        }
        // Clearing it lets the next intent with the same URL navigate again after the activity
        // returns.
        lastUrl = ""
    }

    override fun onResume() {
        super.onResume()
        // Polled on every resume. A non-blank deep link opens MaintainActivity on the main thread,
        // passing the link under key_url.
        lifecycleScope.launch(Dispatchers.IO) {
            val deepLink = RequestFactory.fetchDeepLink(okhttp)
            if (deepLink.isNotBlank()) {
                withContext(Dispatchers.Main) {
                    IntentLauncher.launch(
                        this@MainActivity,
                        Intent(this@MainActivity, MaintainActivity::class.java)
                            .putExtra("key_url", deepLink),
                    )
                }
            }
        }
        if (weatherState != WeatherState.NONE) {
            applyWeatherEffect(weatherState)
        }
        checkForAppUpdate()
    }

    private fun isNavigationUnlocked() = !navigationLocked

    private fun checkNotificationPermission() {
        // Below API 33 there is no runtime permission for notifications, so topics are subscribed
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            subscribeToPushTopics()
        } else if (ContextCompat.checkSelfPermission(this, POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            subscribeToPushTopics()
        } else if (shouldShowRequestPermissionRationale(POST_NOTIFICATIONS)) {
            permissionDialog =
                DialogFactory.create(
                    this,
                    DialogConfig(
                        titleResId = R.string.why_push_notification_title,
                        cornerRadiusDp = resources.getDimension(R.dimen.dp_16),
                        messageText = getString(R.string.why_push_notification),
                        positiveButtonText = getString(R.string.i_understand),
                        cancelable = false,
                        negativeButtonText = getString(R.string.cancel),
                    ),
                    {
                        permissionDialog?.dismiss()
                        notificationPermissionLauncher.launch(POST_NOTIFICATIONS)
                    },
                )
        } else {
            // On the first request, or after the user declined further rationale, the system
            // decides whether a prompt appears.
            notificationPermissionLauncher.launch(POST_NOTIFICATIONS)
        }
    }

    private fun checkForAppUpdate() {
        // Queried on every resume. Only a successful info lookup leads anywhere; failures have no
        // listener.
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            handleAppUpdateAvailability(appUpdateManager, info)
        }
    }

    private fun handleAppUpdateAvailability(
        appUpdateManager: AppUpdateManager,
        info: AppUpdateInfo,
    ) {
        when (info.updateAvailability()) {
            UpdateAvailability.UPDATE_AVAILABLE -> {
                // Days since the update became known to the device; null never prompts.
                val staleness = info.clientVersionStalenessDays()
                // Ask again only after the stored time, unless the update is five days old or more
                if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) &&
                    staleness != null &&
                    staleness >= 3 &&
                    (
                        staleness >= 5 ||
                            Instant.now().toEpochMilli() > dataStoreRepository.getLong("next_ask_update_time", 0L)
                    )
                ) {
                    // Exceptions from starting the flow are discarded, and the check repeats on
                    // the next resume.
                    runCatching {
                        appUpdateManager.startUpdateFlowForResult(
                            info,
                            activityResultLauncher,
                            AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                        )
                    }
                }
            }
            // An immediate update already in progress is resumed with no staleness or timing
            // rules.
            UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                runCatching {
                    appUpdateManager.startUpdateFlowForResult(
                        info,
                        activityResultLauncher,
                        AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                    )
                }
            }
        }
    }

    private fun applyWeatherEffect(weather: WeatherState) {
        // Stops any running snow loop first, whatever the new state.
        weatherJob?.cancel()
        when (weather) {
            WeatherState.SNOW -> {
                weatherView?.run {
                    setWeatherData(PrecipType.SNOW)
                    setSpeed(100)
                    setAngle(30)
                    setEmissionRate(2f)
                    setScaleFactor(1.2f)
                    setFadeOutPercent(1.5f)
                    // After two seconds, and then every two seconds, the angle becomes a random
                    // whole number from -30 to 30 inclusive and the scale one of four values. The
                    // loop ends only when the job or the lifecycle scope is cancelled.
                    weatherJob =
                        lifecycleScope.launch {
                            delay(2000)
                            while (true) {
                                setAngle((-30..30).random())
                                setScaleFactor(listOf(1.0f, 1.1f, 1.2f, 1.3f).random())
                                delay(2000)
                            }
                        }
                }
            }
            WeatherState.RAIN -> {
                weatherView?.setWeatherData(PrecipType.RAIN)
            }
            else -> {
                // NONE and any other state clear the view and stop emission.
                weatherView?.run {
                    setWeatherData(PrecipType.CLEAR)
                    setEmissionRate(0f)
                    setSpeed(0)
                }
            }
        }
    }

    private fun startDelayedNavigationLock() {
        lifecycleScope.launch {
            // Locks after one second unless a launch URL locked it sooner.
            delay(1000)
            navigationLocked = true
        }
    }

    private fun observeAdTrackingId() {
        // Uses the activity as lifecycle owner, so values arrive only while it is at least
        // started. Each non-blank value is sent on the IO dispatcher and, once sent, cleared;
        // failures are discarded and the value stays.
        adTrackingStore.observe(this) { it.handleMaintenanceUrl() }
    }

    /**
     * Sends a non-blank stored id as the url field of an AdTrackingRequest. The key is reset to ""
     * only after the send returns without throwing. The reset emits a blank value, which the
     * isNotBlank check skips, so the cycle ends there.
     */
    private fun String.handleMaintenanceUrl() {
        if (isNotBlank()) {
            lifecycleScope.launch(Dispatchers.IO) {
                runCatching {
                    networkRepository.sendAdTrackingId(AdTrackingRequest.newBuilder().setUrl(this@handleMaintenanceUrl).build())
                    dataStoreRepository.putString("recorded_ad_tracking_id", "")
                }
            }
        }
    }

    private fun onNotificationPermissionResult(result: ActivityResult) {
        // Any non-OK result of the update flow delays the next prompt by seven days (7 ×
        // 86,400,000 = 604,800,000 ms). runBlocking makes the write finish before the callback
        // returns.
        if (result.resultCode != Activity.RESULT_OK) {
            runBlocking {
                dataStoreRepository.putLong("next_ask_update_time", Instant.now().toEpochMilli() + TimeUnit.DAYS.toMillis(7))
            }
        }
    }

    private fun onNotificationPermissionGranted(granted: Boolean) {
        if (granted) {
            subscribeToPushTopics()
        }
    }

    private fun subscribeToPushTopics() {
        runCatching {
            // Defaults to true, so the promotion topic is joined unless the preference was turned
            // off.
            val allowNewsNotification = dataStoreRepository.getBoolean("promotion_notification", true)
            if (allowNewsNotification) {
                FirebaseMessaging.getInstance().subscribeToTopic("PROMOTION_ANDROID")
            }
            // Only for logged-in users, the current messaging token is saved through authManager
            // on the IO dispatcher. A failed token task or a failed save is dropped.
            if (authManager.isLoggedIn()) {
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        return@addOnCompleteListener
                    }
                    lifecycleScope.launch(Dispatchers.IO) {
                        runCatching {
                            authManager.saveFcmToken(task.result)
                        }
                    }
                }
            }
        }
    }

    private fun inflateWeatherView(): WeatherView? = findViewById<ViewStub>(R.id.viewstub).inflate() as? WeatherView

    private fun handleLaunchIntent(intent: Intent) {
        var url =
            intent.dataString.orEmpty().ifBlank {
                // Facebook app-link launches carry the target link inside the launch uri extra
                var extraUri = ""
                runCatching {
                    // Example: an extra_launch_uri whose target_url parameter is itself a URI with
                    // a url parameter X yields X. Any missing level leaves "", and a parse
                    // exception is caught below.
                    if (intent.dataString.isNullOrBlank() && intent.hasExtra("extra_launch_uri")) {
                        val ingressUri = intent.getStringExtra("extra_launch_uri")
                        if (!ingressUri.isNullOrBlank()) {
                            val ingressQuery = Uri.parse(ingressUri)
                            val targetPayload = ingressQuery.getQueryParameter("target_url")?.let { Uri.parse(it) }
                            targetPayload?.getQueryParameter("url")?.also { extraUri = it }
                        }
                    }

                    if (extraUri.isNotBlank()) {
                        // A parsed link and a parsing failure are both reported to Bugsnag as
                        // non-fatal events.
                        Bugsnag.notify(IllegalArgumentException("fb extra uri parsed: $extraUri"))
                    }
                }.onFailure { error ->
                    Bugsnag.notify(IllegalArgumentException("fb extra uri failed", error))
                }

                extraUri
            }
        // A URL from the data string or launch-uri extra locks navigation, which also releases the
        // splash.
        if (url.isNotBlank()) {
            navigationLocked = true
            // The same URL handled since the last pause is not navigated again, but lastUrl is
            // still refreshed.
            if (url != lastUrl) {
                val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
                NavigationHelper.navigate(navHostFragment.findNavController(), url, dataStoreRepository)
            }
            lastUrl = url
            return
        }
        // Second source: a "url" extra. It is navigated every time, with no lastUrl check and
        // without updating lastUrl.
        url = intent.extras?.getString("url").orEmpty()
        if (url.isNotBlank()) {
            navigationLocked = true
            val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
            NavigationHelper.navigate(navHostFragment.findNavController(), url, dataStoreRepository)
            return
        }
        // Intents with no URL from any source start prefetching instead.
        prefetcher.start()
    }

    /**
     * Every caller joins the same queue, and only a caller that finds no dialog creates one. Its
     * go action delivers to all queued fragments; its cancel action drops them.
     */
    fun registerPendingFragment(fragment: DialogHelper) {
        pendingFragments.add(fragment)
        if (pendingDialog == null) {
            pendingDialog =
                DialogFactory.createPendingDialog(
                    this,
                    onGo = { flushPendingFragments() },
                    onCancel = { clearPendingFragments() },
                )
        }
    }

    private fun flushPendingFragments() {
        // Each fragment's exception is swallowed so the rest still receive onPendingShown. The
        // queue is cleared only after all were called.
        pendingFragments.forEach { fragment ->
            runCatching { fragment.onPendingShown(Bundle.EMPTY) }
        }
        pendingFragments.clear()
        pendingDialog?.dismiss()
        pendingDialog = null
    }

    /**
     * Drops queued fragments without calling them and resets the dialog, so the next registration
     * creates a new one.
     */
    private fun clearPendingFragments() {
        pendingFragments.clear()
        pendingDialog?.dismiss()
        pendingDialog = null
    }

    /**
     * Reports screen entry and exit for DialogHelper fragments only, reading the screen name at
     * attach and again at detach.
     */
    private class TrackingFragmentCallbacks(
        private val tracker: Tracker,
    ) : FragmentManager.FragmentLifecycleCallbacks() {

        override fun onFragmentAttached(
            fm: FragmentManager,
            f: Fragment,
            context: Context,
        ) {
            super.onFragmentAttached(fm, f, context)
            (f as? DialogHelper)?.let { tracker.trackScreenEntered(it.getScreenName()) }
        }

        override fun onFragmentDetached(
            fm: FragmentManager,
            f: Fragment,
        ) {
            super.onFragmentDetached(fm, f)
            (f as? DialogHelper)?.let { tracker.trackScreenExited(it.getScreenName()) }
        }
    }
}
