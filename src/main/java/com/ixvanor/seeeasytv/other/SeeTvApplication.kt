/*
 * Stores the Application instance in a static field during onCreate, so code without a Context of
 * its own can reach one.
 */
package com.ixvanor.seeeasytv.other

import android.app.Application
import android.content.Context

class SeeTvApplication : Application() {

    companion object {
        /**
         * Reading this before onCreate has run throws UninitializedPropertyAccessException.
         */
        private lateinit var application: SeeTvApplication

        fun getSeeTvApplicationContext(): Context {
            return application
        }

        fun getResContext(): Context {
            return application
        }
    }

    override fun onCreate() {
        super.onCreate()
        application = this
    }
}
