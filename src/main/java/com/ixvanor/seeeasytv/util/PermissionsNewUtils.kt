/*
 * Checks and requests runtime permissions. For each permission it records in the permission
 * preferences when it was last requested or refused. It also builds the user-facing explanation
 * for a set of permissions from string resources.
 */
package com.ixvanor.seeeasytv.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ixvanor.seeeasytv.R
import com.ixvanor.seeeasytv.other.SeeTvApplication

object PermissionsNewUtils {

    /**
     * Both storage permissions share one text, so a request for both shows the text once.
     */
    private val descriptions = mapOf(
        Manifest.permission.READ_EXTERNAL_STORAGE to R.string.permission_storage_description,
        Manifest.permission.WRITE_EXTERNAL_STORAGE to R.string.permission_storage_description
    )

    fun hasPermissions(context: Context, perms: Array<out String>): Boolean {
        // Returns true for an empty array.
        return perms.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    fun requestPermissions(activity: Activity, rationale: String, requestCode: Int, perms: Array<out String>) {
        ActivityCompat.requestPermissions(activity, arrayOf(*perms), requestCode)
    }

    fun setRequestTime(perms: Array<out String>) {
        saveTime(perms, "request_time")
    }

    fun setRefusePermission(perms: Array<out String>) {
        saveTime(perms, "refuse_time")
    }

    private fun saveTime(perms: Array<out String>, key: String) {
        val editor = PreferenceUtil.getSharedPreferences("permission").edit()
        // Keys are the permission name plus .request_time or .refuse_time, holding milliseconds
        // since the epoch. All names in one call share one timestamp and one apply.
        perms.forEach { editor.putLong("$it.$key", System.currentTimeMillis()) }
        editor.apply()
    }

    fun permissionDescription(perms: Array<out String>): String {
        val res = SeeTvApplication.getResContext().resources
        // Permissions without an entry are skipped, and an array with none of them gives an empty
        // string.
        return perms.mapNotNull { descriptions[it] }.distinct().joinToString("\n") { res.getString(it) }
    }
}
