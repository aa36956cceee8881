package util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

/**
 * Starts activities for the K screens; an intent that no activity on the device takes is
 * dropped instead of crashing. install() remembers the host activity, which starts what a
 * fragment launches while it is not attached to one.
 */
object IntentLauncher {
    private var host: WeakReference<Activity>? = null

    fun install(activity: Activity) {
        host = WeakReference(activity)
    }

    fun launch(activity: Activity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    fun launch(fragment: Fragment, intent: Intent) {
        (fragment.activity ?: host?.get())?.let { launch(it, intent) }
    }

}
