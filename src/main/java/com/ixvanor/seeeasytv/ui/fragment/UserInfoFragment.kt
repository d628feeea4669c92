/*
 * Account panel that shows the current user name with a single logout button; the cancel button is
 * hidden.
 */
package com.ixvanor.seeeasytv.ui.fragment

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ixvanor.seeeasytv.R
import com.ixvanor.seeeasytv.controller.UserInfoController
import com.ixvanor.seeeasytv.flow.FlowBus
import com.ixvanor.seeeasytv.ui.activity.MainActivity
import com.ixvanor.seeeasytv.ui.base.BaseFragment

class UserInfoFragment : BaseFragment(R.layout.fragment_panel_layout) {

    companion object {
        val TAG = "UserInfoFragment"
    }

    override fun getFlowTag() = TAG

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Shows empty text when no user name is stored.
        view.findViewById<TextView>(R.id.tv_text)!!.text = UserInfoController.get().userName
        val logout = view.findViewById<Button>(R.id.btn_sure)!!
        logout.setText(R.string.logout)
        // Only sends message 4114 to the activity's tag; the logout work itself happens in that
        // receiver.
        logout.setOnClickListener { FlowBus.with(MainActivity.TAG).post(Message.obtain(null, 4114)) }
        view.findViewById<View>(R.id.btn_cancle)!!.visibility = View.GONE
    }
}
