package util

import androidx.navigation.NavController
import androidx.navigation.NavOptions
import com.zalrirex.shopping.R
import main.MainViewModel

/** A withdrawal is made: its history is shown in the place of the screen it was asked on. */
fun finishFlow(navController: NavController, viewModel: MainViewModel) {
    val current = navController.currentDestination?.id ?: return
    navController.navigate(R.id.settlementRecordFragment, null, NavOptions.Builder().setPopUpTo(current, true).build())
}
