/*
 * Keeps one device list for the whole process, mutated in place; clean() empties it without
 * replacing it.
 */
package com.ixvanor.seeeasytv.controller

import com.ixvanor.seeeasytv.bean.DeviceInfoBean

object DeviceListController {

    fun get() = this

    val deviceList: MutableList<DeviceInfoBean> = mutableListOf()

    fun clean() {
        deviceList.clear()
    }
}
