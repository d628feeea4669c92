/*
 * Panel offering a newer version. It shows the version number from the bean given to setVersion
 * and forwards the user's choice to the activity by tag: update sends 4132 carrying the bean, and
 * cancel sends 4133.
 */
package com.ixvanor.seeeasytv.ui.fragment

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ixvanor.seeeasytv.R
import com.ixvanor.seeeasytv.bean.VersionBean
import com.ixvanor.seeeasytv.flow.FlowBus
import com.ixvanor.seeeasytv.ui.activity.MainActivity
import com.ixvanor.seeeasytv.ui.base.BaseFragment

class VersionUpdateFragment : BaseFragment(R.layout.fragment_panel_layout) {

    companion object {
        val TAG = "VersionUpdateFragment"
    }

    private var versionBean: VersionBean? = null

    override fun getFlowTag() = TAG

    fun setVersion(versionBean: VersionBean) {
        this.versionBean = versionBean
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If setVersion was never called, the format argument is null.
        view.findViewById<TextView>(R.id.tv_text)!!.text = getString(R.string.new_version, versionBean?.version)
        val update = view.findViewById<Button>(R.id.btn_sure)!!
        update.setText(R.string.update)
        update.setOnClickListener {
            // The bean, read at click time, travels as Message.obj and is null if setVersion was
            // never called.
            FlowBus.with(MainActivity.TAG).post(Message.obtain(null, 4132, versionBean))
        }
        view.findViewById<View>(R.id.btn_cancle)!!.setOnClickListener {
            FlowBus.with(MainActivity.TAG).post(Message.obtain(null, 4133))
        }
        update.requestFocus()
    }
}
