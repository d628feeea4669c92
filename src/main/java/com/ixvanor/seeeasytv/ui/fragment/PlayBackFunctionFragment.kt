/*
 * Shows either every channel's nickname or only the chosen device's nickname, depending on what
 * setData supplied.
 */
package com.ixvanor.seeeasytv.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ixvanor.seeeasytv.R
import com.ixvanor.seeeasytv.bean.DeviceInfoBean
import com.ixvanor.seeeasytv.ui.base.BaseFragment

class PlayBackFunctionFragment : BaseFragment(R.layout.fragment_text_layout) {

    companion object {
        val TAG = "PlayBackFunctionFragment"
    }

    private var showChannelList = false
    private var list: MutableList<DeviceInfoBean> = mutableListOf()
    private var infoBean: DeviceInfoBean? = null
    private var isVirtualDevice = false

    override fun getFlowTag() = TAG

    /**
     * Must be called before the view is created; values set later are not shown. The list is kept
     * by reference, not copied.
     */
    fun setData(showChannelList: Boolean, list: MutableList<DeviceInfoBean>, infoBean: DeviceInfoBean, isVirtualDevice: Boolean) {
        this.showChannelList = showChannelList
        this.list = list
        this.infoBean = infoBean
        this.isVirtualDevice = isVirtualDevice
    }

    /**
     * With showChannelList false and no infoBean, the text is null, which a TextView shows as
     * empty.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as TextView).text =
            if (showChannelList) list.joinToString("\n") { it.nickName } else infoBean?.nickName
    }
}
