/*
 * Downloads the apk named by a VersionBean and hands it to the system installer. The transfer runs
 * on a new thread and writes into the app's files directory. The outcome is then posted to the
 * main thread, which starts the install activity through a FileProvider uri and finally calls the
 * listener.
 */
package com.ixvanor.seeeasytv.other

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import com.ixvanor.seeeasytv.bean.VersionBean
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

object AliyunDownApkFile {

    fun getInstance() = this

    //the listener hears the apk, or null when the download fails
    fun DownApk(vb: VersionBean, listener: ((File?) -> Unit)?) {
        val context = SeeTvApplication.getSeeTvApplicationContext()
        // The file name is fixed, so each download overwrites the previous one.
        val file = File(context.filesDir, "update.apk")
        thread {
            // Any failure, such as a bad url, a network error or a write error, becomes false. No
            // exception leaves the thread.
            val downloaded = runCatching { URL(vb.url).openStream().use { file.outputStream().use(it::copyTo) } }.isSuccess
            Handler(Looper.getMainLooper()).post {
                if (downloaded) {
                    // getUriForFile throws unless a provider with the authority packageName +
                    // ".fileprovider" covers filesDir.
                    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
                    // NEW_TASK is required because an application context starts the activity. The
                    // read grant lets the installer open the content uri.
                    context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
                }
                listener?.invoke(if (downloaded) file else null)
            }
        }
    }
}
