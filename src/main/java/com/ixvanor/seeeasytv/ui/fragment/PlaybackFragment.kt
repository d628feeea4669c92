/*
 * Playback screen that shows the nickname of the device given to setDeviceInfoBean. The setters
 * must run before the view is created.
 */
package com.ixvanor.seeeasytv.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ixvanor.seeeasytv.R
import com.ixvanor.seeeasytv.bean.DeviceInfoBean
import com.ixvanor.seeeasytv.ui.base.BaseFragment

class PlaybackFragment : BaseFragment(R.layout.fragment_text_layout) {

    companion object {
        val TAG = "PlaybackFragment"
    }

    private var isVirtualDevice = false
    private var deviceInfoBean: DeviceInfoBean? = null

    override fun getFlowTag() = TAG

    fun setIsVirtualDevice(isVirtualDevice: Boolean) {
        this.isVirtualDevice = isVirtualDevice
    }

    fun setDeviceInfoBean(deviceInfoBean: DeviceInfoBean) {
        this.deviceInfoBean = deviceInfoBean
    }

    /**
     * Shows nothing when no device was set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as TextView).text = deviceInfoBean?.nickName
    }
}
