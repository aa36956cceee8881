package util

import androidx.core.os.LocaleListCompat
import java.util.Locale

/** The app's language as the K screens ask it. */
object LocaleUtils {
    /** Chinese when the app's locales say so, or, with none set, the device's. */
    fun isChinese(locales: LocaleListCompat): Boolean =
        (locales[0] ?: Locale.getDefault()).language == Locale.CHINESE.language
}
