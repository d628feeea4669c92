/*
 * Lists the nicknames from the shared device list, one per line, reading them once when the view
 * is created.
 */
package com.ixvanor.seeeasytv.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ixvanor.seeeasytv.R
import com.ixvanor.seeeasytv.controller.DeviceListController
import com.ixvanor.seeeasytv.ui.base.BaseFragment

class DeviceListFragment : BaseFragment(R.layout.fragment_text_layout) {

    companion object {
        val TAG = "DeviceListFragment"
    }

    override fun getFlowTag() = TAG

    /**
     * The layout root must be a TextView. Later changes to the list are not redrawn.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as TextView).text =
            DeviceListController.get().deviceList.joinToString("\n") { it.nickName }
    }
}
