package util

import android.content.Context
import app.util2.AppUtils

/** What the support form is told about the app and the device. */
object DeviceInfo {
    fun appVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

    /** The device's id, the one the API calls send as DEVICE_ID. */
    fun deviceId(context: Context): String = AppUtils.getDeviceUuid()
}
