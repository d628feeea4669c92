package com.ixvanor.seeeasytv.bean

//status 1: online
class DeviceInfoBean(var iotId: String = "", var nickName: String = "", var status: Int = 0)
