/*
 * Displays a usage guide and records in preferences that the guide has been seen.
 */
package com.ixvanor.seeeasytv.ui.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixvanor.seeeasytv.R
import com.ixvanor.seeeasytv.ui.base.BaseFragmentActivity
import com.ixvanor.seeeasytv.util.PreferenceUtil

//shown on the first preview only; any key closes it
class PerviewFunctionIllustrateFragment : Fragment(R.layout.fragment_text_layout) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as TextView).setText(R.string.perview_function_illustrate)
        view.requestFocus()
        // Clears the flag as soon as the view exists, so a guide closed at once still counts as
        // seen. The preference file and the key are both named first_open_preview.
        PreferenceUtil.setFirstOpenPreview(PreferenceUtil.getSharedPreferences("first_open_preview"), false)
    }

    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        (requireActivity() as BaseFragmentActivity).removeFragment(id)
        return true
    }
}
