package tracking

import android.content.Context
import android.os.Bundle
import com.bugsnag.android.Bugsnag
import com.google.firebase.analytics.FirebaseAnalytics
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Screen tracking of the K screens: entering a screen logs a screen_view event and leaves an
 * error-report breadcrumb; leaving it leaves a breadcrumb.
 */
@Singleton
class Tracker @Inject constructor(@ApplicationContext private val context: Context) {

    fun trackScreenEntered(screenName: String) {
        FirebaseAnalytics.getInstance(context).logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            Bundle().apply { putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName) },
        )
        Bugsnag.leaveBreadcrumb("enter $screenName")
    }

    fun trackScreenExited(screenName: String) {
        Bugsnag.leaveBreadcrumb("exit $screenName")
    }
}
