package com.ixvanor.seeeasytv.constantRes

object StringConstantResource {

    const val PACKAGE_NAME = "com.ixvanor.seeeasytv"

    const val AILYUN_CN = "cn"

    //updates through Google Play
    var UPDATA_FOR_GOOGLE = false

    //the version record
    var VERSION_URL = "http://localhost:8080/version.json"
}
