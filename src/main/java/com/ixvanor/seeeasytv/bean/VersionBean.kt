package com.ixvanor.seeeasytv.bean

//nowVersion: the installed one; url: the apk
class VersionBean(var version: Int = 0, var nowVersion: Int = 0, var upgradeType: Int = 0, var url: String = "")
