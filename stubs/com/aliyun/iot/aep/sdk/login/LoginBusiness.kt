// Stand-in for the sign-in service: there is no account server here, and the app keeps no
// session of its own in it, so logout has nothing to end and reports success.
package com.aliyun.iot.aep.sdk.login

object LoginBusiness {

    fun logout(callback: ILogoutCallback) {
        callback.onLogoutSuccess()
    }
}
