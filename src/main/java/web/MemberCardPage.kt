package web

import android.net.Uri

/** The card page [url] showing this member card; [inApp]: shown in the app's web view. */
fun memberCardPage(url: String, companyId: String, cardType: String, cardNo: String, token: String, inApp: Boolean): String =
    Uri.parse(url).buildUpon()
        .appendQueryParameter("companyId", companyId)
        .appendQueryParameter("cardType", cardType)
        .appendQueryParameter("cardNo", cardNo)
        .appendQueryParameter("token", token)
        .apply { if (inApp) appendQueryParameter("view", "app") }
        .build().toString()
