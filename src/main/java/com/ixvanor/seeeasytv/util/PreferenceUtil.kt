/*
 * Opens private preference files by name through the application context and reads or writes a few
 * fixed keys.
 */
package com.ixvanor.seeeasytv.util

import android.content.Context
import android.content.SharedPreferences
import com.ixvanor.seeeasytv.other.SeeTvApplication

object PreferenceUtil {

    fun getSharedPreferences(name: String): SharedPreferences {
        return SeeTvApplication.getSeeTvApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    fun getFirstOpenPreview(sp: SharedPreferences): Boolean {
        // Defaults to true when the key was never written, so a fresh install counts as a first
        // preview.
        return sp.getBoolean("first_open_preview", true)
    }

    fun setFirstOpenPreview(sp: SharedPreferences, isFirst: Boolean) {
        sp.edit().putBoolean("first_open_preview", isFirst).apply()
    }

    fun removeTidUid(sp: SharedPreferences) {
        // Other keys in the same file, such as the account, are kept.
        sp.edit().remove("tid").remove("uid").apply()
    }
}
