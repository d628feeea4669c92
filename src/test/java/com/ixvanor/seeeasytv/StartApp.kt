package com.ixvanor.seeeasytv

import com.ixvanor.seeeasytv.ui.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

//starts the app against the update stand-in (README); not one of the tests
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        Thread.sleep(1000)
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        println("Showing: " + activity.supportFragmentManager.fragments)
    }
}
