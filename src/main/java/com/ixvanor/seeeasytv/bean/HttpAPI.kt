package com.ixvanor.seeeasytv.bean

//requestResult 1: success
class HttpAPI<T>(var requestResult: Int, var t: T?)
