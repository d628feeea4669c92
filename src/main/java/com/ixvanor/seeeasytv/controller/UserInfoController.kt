/*
 * Holds the signed-in user's name for the whole process; clean() resets it to null.
 */
package com.ixvanor.seeeasytv.controller

object UserInfoController {

    fun get() = this

    var userName: String? = null

    fun clean() {
        userName = null
    }
}
