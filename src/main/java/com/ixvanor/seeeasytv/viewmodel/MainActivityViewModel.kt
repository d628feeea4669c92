/*
 * Compares the server's version record with the installed version code, working off the main
 * thread.
 */
package com.ixvanor.seeeasytv.viewmodel

import android.net.Uri
import android.os.Message
import androidx.lifecycle.ViewModel
import com.ixvanor.seeeasytv.bean.HttpAPI
import com.ixvanor.seeeasytv.bean.VersionBean
import com.ixvanor.seeeasytv.constantRes.StringConstantResource
import com.ixvanor.seeeasytv.flow.FlowBus
import com.ixvanor.seeeasytv.other.SeeTvApplication
import org.json.JSONObject
import java.net.URL
import kotlin.concurrent.thread

class MainActivityViewModel : ViewModel() {

    //posts 8194 to tag
    fun getVersion(packageName: String, region: String, isAuto: Boolean, tag: String) {
        val context = SeeTvApplication.getSeeTvApplicationContext()
        // The query parameters are appended to VERSION_URL, giving for example
        // packageName=com.ixvanor.seeeasytv&region=cn.
        val url = Uri.parse(StringConstantResource.VERSION_URL).buildUpon()
            .appendQueryParameter("packageName", packageName).appendQueryParameter("region", region).toString()
        thread {
            // Any failure, whether network, parsing or a missing version field, yields result code
            // 0 with null data. Success has code 1.
            val result = try {
                val json = JSONObject(URL(url).readText())
                @Suppress("DEPRECATION")
                val nowVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
                // upgradeType and url are optional and default to 0 and an empty string.
                HttpAPI(1, VersionBean(json.getInt("version"), nowVersion, json.optInt("upgradeType"), json.optString("url")))
            } catch (e: Exception) {
                HttpAPI<VersionBean>(0, null)
            }
            // Sent from the worker thread; FlowBus moves delivery onto the main thread.
            FlowBus.with(tag).post(Message.obtain(null, 8194, result))
        }
    }
}
