package util

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import com.zalrirex.shopping.R
import routes.NavGraphDirections

/** A time label such as "2024/05/20 09:00" as its digits ("202405200900"), which sort as the times do. */
fun format(label: String): String = label.filter { it.isDigit() }

/** Text put in a link. */
object UrlUtils {
    /** [text] encoded for a link's path or query: as one URI component when [component], else as a form value. */
    fun encode(text: String, component: Boolean): String =
        if (component) Uri.encode(text) else java.net.URLEncoder.encode(text, "UTF-8")
}

/** Links a K screen hands to the device. */
object UrlLauncher {
    /** Opens [url] outside the app, with what the device opens links with; nothing when none does. */
    fun openUrl(view: View, url: String) {
        try {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
        }
    }
}

/** Opens [url] in the app's web view. */
fun navigateToWeb(navController: NavController, url: String) =
    NavigationHelper.navigate(navController, NavGraphDirections.toWeb(url))

/** Puts [text] on the clipboard and says so. */
fun Fragment.copyMessage(text: String) {
    val context = context ?: return
    context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText(null, text))
    showToast(R.string.copy_success)
}
