/*
 * Panel that explains why permissions are needed and reports the user's choice through a
 * PermissionApplication callback. The factory sets the callback and the text before the fragment
 * is attached. onViewCreated then binds them to the panel's text and buttons.
 */
package com.ixvanor.seeeasytv.ui.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ixvanor.seeeasytv.R
import com.ixvanor.seeeasytv.ui.base.BaseFragment

class PermissionRequestFragment : BaseFragment(R.layout.fragment_panel_layout) {

    interface PermissionApplication {
        fun sure()
        fun cancle()
    }

    companion object {
        val TAG = "PermissionRequestFragment"

        fun newInstancePermissionApplicationFragment(permissionApplication: PermissionApplication, description: String): PermissionRequestFragment {
            val fragment = PermissionRequestFragment()
            fragment.permissionApplication = permissionApplication
            fragment.description = description
            return fragment
        }
    }

    private var permissionApplication: PermissionApplication? = null
    private var description = ""

    override fun getFlowTag() = TAG

    //up and down stay here, so focus can't reach the screen below
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Left, right and all other keys return false and go on to normal handling.
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_text)!!.text = description
        val sure = view.findViewById<Button>(R.id.btn_sure)!!
        sure.setText(R.string.sure)
        // Clicks do nothing when no callback was set.
        sure.setOnClickListener { permissionApplication?.sure() }
        view.findViewById<View>(R.id.btn_cancle)!!.setOnClickListener { permissionApplication?.cancle() }
        // Focus starts on the confirm button, so the D-pad center key confirms.
        sure.requestFocus()
    }
}
