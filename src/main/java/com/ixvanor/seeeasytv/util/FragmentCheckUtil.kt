/*
 * Returns true only for a non-null fragment that is currently added to an activity.
 */
package com.ixvanor.seeeasytv.util

import androidx.fragment.app.Fragment

object FragmentCheckUtil {

    fun fragmentIsAdd(fragment: Fragment?): Boolean {
        return fragment?.isAdded == true
    }
}
