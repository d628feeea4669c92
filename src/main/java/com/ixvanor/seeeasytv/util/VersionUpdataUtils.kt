/*
 * Opens this app's store page, in the given store app when that app handles market links, and
 * otherwise in whatever handles the web page.
 */
package com.ixvanor.seeeasytv.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object VersionUpdataUtils {

    fun goToGooglePlayBrowser(activity: Activity) {
        goToStore(activity, "com.android.vending", "https://play.google.com/store/apps/details?id=")
    }

    fun goToYingyongbaoBrowser(activity: Activity) {
        goToStore(activity, "com.tencent.android.qqdownloader", "https://sj.qq.com/appdetail/")
    }

    //the store app when installed, else its web page
    private fun goToStore(activity: Activity, storePackage: String, webPage: String) {
        // The market uri names this app's own package.
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
        try {
            activity.startActivity(market.setPackage(storePackage))
        } catch (e: ActivityNotFoundException) {
            // The web address is the given prefix followed by the package name.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webPage + activity.packageName)))
        }
    }
}
