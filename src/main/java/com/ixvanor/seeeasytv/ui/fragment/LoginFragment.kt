/*
 * Login screen whose TextView root shows a fixed title. It receives FlowBus messages under its
 * TAG.
 */
package com.ixvanor.seeeasytv.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ixvanor.seeeasytv.R
import com.ixvanor.seeeasytv.ui.base.BaseFragment

class LoginFragment : BaseFragment(R.layout.fragment_text_layout) {

    companion object {
        val TAG = "LoginFragment"
    }

    override fun getFlowTag() = TAG

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as TextView).setText(R.string.login_title)
    }
}
