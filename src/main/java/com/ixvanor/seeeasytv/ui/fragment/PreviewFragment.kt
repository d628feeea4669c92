/*
 * Preview screen for one device. Callers set the entry type and then call setClickEnterDevice,
 * which decides whether the device may be entered. Once the view exists, it shows the device name
 * and keeps the screen on until the view is destroyed. It also asks the activity whether to show
 * the first-time guide.
 */
package com.ixvanor.seeeasytv.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ixvanor.seeeasytv.R
import com.ixvanor.seeeasytv.bean.DeviceInfoBean
import com.ixvanor.seeeasytv.ui.activity.MainActivity
import com.ixvanor.seeeasytv.ui.base.BaseFragment

class PreviewFragment : BaseFragment(R.layout.fragment_text_layout) {

    companion object {
        val TAG = "PreviewFragment"

        enum class EnterDeviceType { ENTER_TYPE_SUB_DEVICE, ENTER_TYPE_VIRTUAL }
    }

    private var enterDeviceType = EnterDeviceType.ENTER_TYPE_SUB_DEVICE
    private var deviceInfoBean: DeviceInfoBean? = null
    private var deviceList: MutableList<DeviceInfoBean> = mutableListOf()

    override fun getFlowTag() = TAG

    fun setEnterDeviceType(type: EnterDeviceType) {
        enterDeviceType = type
    }

    //a listed device, and online when virtual
    fun setClickEnterDevice(bean: DeviceInfoBean?, list: MutableList<DeviceInfoBean>): Boolean {
        // Devices are matched by iotId only. For example, iotId 9 checked against a list holding 1
        // and 2 returns false and leaves the fields unchanged.
        if (bean == null || list.none { it.iotId == bean.iotId }) {
            return false
        }
        // Order matters: setEnterDeviceType must run first. Under the default SUB_DEVICE type the
        // status is not checked, so a device with status 0 is accepted.
        if (enterDeviceType == EnterDeviceType.ENTER_TYPE_VIRTUAL && bean.status != 1) {
            return false
        }
        deviceInfoBean = bean
        deviceList = list
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as TextView).text = deviceInfoBean?.nickName
        val activity = requireActivity() as MainActivity
        activity.keepScreenLight()
        // Posted so the check runs on a later main-loop turn, after the current fragment
        // transaction has finished.
        view.post { activity.checkIsShowPerviewFunctionIllustrateFragment() }
    }

    override fun onDestroyView() {
        (requireActivity() as MainActivity).stopScreenLight()
        super.onDestroyView()
    }
}
