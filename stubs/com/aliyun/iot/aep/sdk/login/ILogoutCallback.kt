// Stand-in for the sign-in service's logout callback; the real SDK is not available here.
package com.aliyun.iot.aep.sdk.login

interface ILogoutCallback {
    fun onLogoutSuccess()

    fun onLogoutFailed(code: Int, msg: String)
}
