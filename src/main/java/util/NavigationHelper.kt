package util

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.Navigation
import com.zalrirex.shopping.R
import datastore.DataStoreRepository
import kotlinx.coroutines.runBlocking
import main.HomeAction
import main.MainViewModel

/**
 * Navigation for the K screens. Every call is guarded: an action the current screen does not
 * have, or a link the graph does not know, is ignored instead of crashing, and the link that
 * opened the screen shown is not opened again.
 *
 * Links (https on store.example): each destination of res/xml/nav_graph.xml lists the links it
 * opens as <deepLink app:uri="..."/>; a link with a `pid` parameter is also recorded as the ad
 * tracking link (DataStore recorded_ad_tracking_id), which MainActivity reports. Links to other
 * hosts open in the browser.
 */
object NavigationHelper {
    const val LINK_HOST = "store.example"

    fun navigate(navController: NavController, directions: NavDirections) {
        if (navController.currentDestination?.getAction(directions.actionId) != null ||
            navController.graph.getAction(directions.actionId) != null
        ) {
            navController.navigate(directions)
        }
    }

    fun navigate(navController: NavController, @IdRes destination: Int, args: Bundle?) {
        if (navController.currentDestination?.getAction(destination) != null || navController.graph.findNode(destination) != null) {
            navController.navigate(destination, args)
        }
    }

    fun navigate(navController: NavController, url: String, dataStore: DataStoreRepository) {
        val uri = Uri.parse(url)
        val host = uri.host.orEmpty().lowercase()
        if (host != LINK_HOST && !host.endsWith(".$LINK_HOST")) {
            (navController.context as? android.app.Activity)?.let { IntentLauncher.launch(it, Intent(Intent.ACTION_VIEW, uri)) }
            return
        }
        if (!uri.getQueryParameter("pid").isNullOrBlank()) {
            runBlocking { dataStore.putString("recorded_ad_tracking_id", url) }
        }
        val link = uri.buildUpon().scheme("https").authority(LINK_HOST).build()
        @Suppress("DEPRECATION")
        val shownBy = navController.currentBackStackEntry?.arguments?.getParcelable<Intent>(NavController.KEY_DEEP_LINK_INTENT)?.data
        if (shownBy == uri || shownBy == link) return
        if (navController.graph.hasDeepLink(link)) navController.navigate(link)
    }

    /** Back to the home tab, keeping its scroll position. */
    fun navigateHome(navController: NavController, viewModel: MainViewModel) {
        navController.popBackStack(R.id.homeFragment, false)
        viewModel.homeTabRequest.value = 0
        viewModel.homeAction.value = HomeAction.BACK_HOME_KEEP_SCROLL
    }
}

fun NavController.navigateTo(directions: NavDirections) = NavigationHelper.navigate(this, directions)

fun NavController.navigateTo(@IdRes destination: Int, args: Bundle?) = NavigationHelper.navigate(this, destination, args)

/** Opens a link from a view of a K screen (see [NavigationHelper.navigate]). */
fun View.openDeepLink(url: String, dataStore: DataStoreRepository) =
    NavigationHelper.navigate(Navigation.findNavController(this), url, dataStore)

/** To the login screen, the member's cart count forgotten (a session that ended). */
fun NavController.navigateToLogin(viewModel: MainViewModel) {
    viewModel.cartCount.value = null
    NavigationHelper.navigate(this, R.id.loginFragment, null)
}
