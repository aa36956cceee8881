package H9

import android.os.Bundle
import androidx.navigation.NavArgs

/** CsQuestionsFragment's argument: the question type whose questions it lists. */
data class CsQuestionsArgs(val qaName: String = "") : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = CsQuestionsArgs(bundle.getString("qaName").orEmpty())
    }
}
