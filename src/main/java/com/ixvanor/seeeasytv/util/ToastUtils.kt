package com.ixvanor.seeeasytv.util

import android.content.Context
import android.widget.Toast

/**
 * Shows a short toast with the given text. getToastUtils returns this same object.
 */
object ToastUtils {

    fun getToastUtils() = this

    fun showToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
