/*
 * Robolectric tests that drive MainActivity through its key handling, FlowBus messages and public
 * helpers. Each test starts the activity from an intent whose extra selects the first screen. A
 * test can also start a local HTTP server that answers the version request and the apk download.
 * Version checks and downloads run on worker threads, so the tests poll the main looper until the
 * expected state appears.
 */
package com.ixvanor.seeeasytv

import android.content.Intent
import android.hardware.Camera
import android.os.*
import android.view.KeyEvent
import android.view.KeyEvent.*
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import android.widget.TextView
import com.huawei.hms.scankit.p.*
import com.ixvanor.seeeasytv.R.id.*
import com.ixvanor.seeeasytv.bean.*
import com.ixvanor.seeeasytv.constantRes.StringConstantResource
import com.ixvanor.seeeasytv.controller.*
import com.ixvanor.seeeasytv.flow.FlowBus
import com.ixvanor.seeeasytv.ui.activity.MainActivity
import com.ixvanor.seeeasytv.ui.fragment.*
import com.ixvanor.seeeasytv.ui.fragment.PreviewFragment.Companion.EnterDeviceType.*
import com.ixvanor.seeeasytv.util.PreferenceUtil
import com.sun.net.httpserver.HttpServer
import com.wst.VAA9TV.R.integer.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Status 1 lets this device pass the virtual-entry check; the second device keeps the default
     * status 0.
     */
    private val door = DeviceInfoBean("1", "Door", 1)
    private val list = mutableListOf(door, DeviceInfoBean("2", "Garage"))
    private val storage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * Query string of the latest request the server received; non-null means the version request
     * has arrived.
     */
    private var query: String? = null

    /** Starts MainActivity from the manifest; a version given is served to its version check. */
    private fun start(tag: Int = 4113, version: Int? = null): MainActivity {
        // Port 0 lets the system pick a free port.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        val url = "http://localhost:${server.address.port}/"
        server.createContext("/") {
            // Requests for /app.apk get the three-byte body apk. Any other path gets a version
            // record whose url points at that apk path.
            val body = if (it.requestURI.path == "/app.apk") "apk" else """{"version": $version, "url": "${url}app.apk"}"""
            query = it.requestURI.query
            // The header length is the string length, which equals the byte count because the body
            // is ASCII.
            it.sendResponseHeaders(200, body.length.toLong())
            it.responseBody.use { out -> out.write(body.toByteArray()) }
        }
        // Without a version the server never starts, so the version request fails and no version
        // panel appears.
        if (version != null) server.start()
        // Set before the activity is built, so the request made during setup goes to this server.
        StringConstantResource.VERSION_URL = url
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("home.activiyt.show.fragment.tag", tag)
        // When a version is served, waits until the server has seen the request, then runs the
        // looper once more so the posted result is handled.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle { version == null || query != null }; idle() }
    }

    /** Runs the main looper until the other threads' work has reached it. */
    private fun idle(until: () -> Boolean = { true }) {
        // Runs at most 50 rounds of 100 ms, about five seconds. The test continues even if until
        // never becomes true.
        for (i in 1..50) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) break
        }
    }

    private fun post(what: Int, obj: Any?) {
        FlowBus.with(MainActivity.TAG).post(Message.obtain(null, what, obj))
        idle()
    }

    /**
     * Sends back when no key is given.
     */
    private fun MainActivity.key(keyCode: Int = KEYCODE_BACK) = onKeyDown(keyCode, KeyEvent(ACTION_DOWN, keyCode))

    private fun MainActivity.click(container: Int, button: Int) {
        getFragment(container)!!.requireView().findViewById<View>(button)!!.performClick()
        idle()
    }

    private fun MainActivity.text(container: Int): String {
        val view = getFragment(container)!!.view
        // For panels whose root is not a TextView, the text is read from the activity's first
        // tv_text view.
        return ((view as? TextView) ?: findViewById<TextView>(tv_text)!!).text.toString()
    }

    @Test
    fun startShowsLoginOrTheDeviceListAndKeysGoToThePermissionPanelFirst() = with(start()) {
        assertTrue(getFragment(fl) is LoginFragment && getFragment(version_fl) == null)
        // Start extra 1 opens the device list; the default 4113 opens the login screen with no
        // version panel.
        assertTrue(start(1).getFragment(fl) is DeviceListFragment)
        assertFalse(key(KEYCODE_DPAD_DOWN))
        // Opens the permission panel, whose onKeyDown consumes up and down, so the next DPAD_DOWN
        // returns true.
        checkAppPermission(false, storage)
        assertTrue(key(KEYCODE_DPAD_DOWN))
    }

    @Test
    fun backClosesOneLayerAPressThenASecondPressWithinTwoSecondsExits() = with(start(1)) {
        creatUserInfoFragment()
        // A served version 2 against an installed version 1 opens the version panel.
        post(8194, HttpAPI(1, VersionBean(2, 1)))
        checkAppPermission(false, storage)
        assertTrue(permissionRequestFragmentOrPerviewFunctionIllustrateFragmentIsShow())
        // After each of three back presses the named container still holds a fragment, so each
        // press closes only the top layer.
        for (left in listOf(version_fl, fl, fl)) assertNotNull(also { key() }.getFragment(left))
        assertTrue(isDeviceListFrist() && getFragment(fl)!!.isVisible)
        key()
        assertEquals(getString(R.string.press_again_exit), getTextOfLatestToast())
        // Moves the clock past the two-second window, so the next press shows the toast again
        // instead of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001))
        key()
        assertFalse(isFinishing)
        key()
        // Exiting also leaves the loading overlay hidden.
        assertTrue(isFinishing && findViewById<View>(loading)!!.visibility == View.GONE)
    }

    @Test
    fun userInfoShowsTheUserAndItsLogoutClearsTheAccount() {
        DeviceListController.get().deviceList.add(door)
        UserInfoController.get().userName = "ann"
        val sp = PreferenceUtil.getSharedPreferences("user_login")
        // commit writes synchronously, so the activity sees these keys at startup.
        sp.edit().putString("tid", "t").putString("uid", "u").putString("account", "ann").commit()
        with(start(1)) {
            creatUserInfoFragment()
            assertEquals("ann", text(fl))
            click(fl, btn_sure)
            assertTrue(DeviceListController.get().deviceList.isEmpty() && UserInfoController.get().userName == null)
            // Logout removes tid and uid but keeps the account.
            assertEquals(setOf("account"), sp.all.keys)
            // Every other fragment is gone and only the login screen remains.
            assertTrue(supportFragmentManager.fragments.single() is LoginFragment)
        }
    }

    @Test
    fun aNewerVersionOpensThePanelWhichInstallsTheDownloadOrHides() = with(start(version = 2)) {
        // The panel is added only after the worker thread's message reaches the main looper.
        idle { getFragment(version_fl) != null }
        assertEquals("packageName=com.ixvanor.seeeasytv&region=cn", query)
        click(version_fl, btn_sure)
        // The download also runs on a worker thread, so the test waits for the installer to start.
        idle { app.peekNextStartedActivity() != null }
        assertEquals("application/vnd.android.package-archive", app.nextStartedActivity.type)
        assertEquals("apk", filesDir.resolve("update.apk").readText())
        click(version_fl, btn_cancle)
        assertNull(getFragment(version_fl))
        // A served version of 1 shows no panel.
        assertNull(start(version = 1).getFragment(version_fl))
    }

    @Test
    fun theUpgradeTypeChoosesTheStore() = with(start()) {
        // Posted straight to the activity's tag, as the update button would. Here upgradeType 0x02
        // is expected to target the second store package.
        post(4132, VersionBean(2, 1, 0x02))
        assertEquals("com.tencent.android.qqdownloader", app.nextStartedActivity.`package`)
        // The flag is reset right after use because it is a shared global.
        StringConstantResource.UPDATA_FOR_GOOGLE = true
        post(4132, VersionBean(2, 1, 0x18))
        StringConstantResource.UPDATA_FOR_GOOGLE = false
        assertEquals("com.android.vending", app.nextStartedActivity.`package`)
        // A null bean shows the data error toast instead.
        post(4132, null)
        assertEquals(getString(R.string.data_error), getTextOfLatestToast())
    }

    @Test
    fun previewOpensForAListedReachableDeviceWithItsGuideTheFirstTime() = with(start(1)) {
        // iotId 9 is not in the list, so the preview is refused with a toast.
        creatPreview(DeviceInfoBean("9"), ENTER_TYPE_SUB_DEVICE, list)
        assertEquals(getString(R.string.sub_device_info_error_refresh_device_list_again), getTextOfLatestToast())
        // Garage has status 0, so virtual entry is refused.
        creatPreview(list[1], ENTER_TYPE_VIRTUAL, list)
        assertEquals(getString(R.string.please_confirm_whether_channel_device_online), getTextOfLatestToast())
        creatPreview(door, ENTER_TYPE_VIRTUAL, list)
        idle()
        // The first preview shows the guide on top, and any key closes it.
        assertTrue(getFragment(fl) is PerviewFunctionIllustrateFragment && key(KEYCODE_DPAD_CENTER))
        assertEquals("Door", text(fl))
        // The screen stays on while the preview's view exists, and back clears the flag.
        assertTrue(window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0)
        key()
        assertEquals(0, window.attributes.flags and FLAG_KEEP_SCREEN_ON)
        idle()
        // Once the preview closes, the screen below gets focus back.
        assertTrue(getFragment(fl)!!.requireView().hasFocus())
        // Sub-device entry skips the status check, so Garage is accepted. The guide flag was
        // already cleared, so the preview is on top.
        creatPreview(list[1], ENTER_TYPE_SUB_DEVICE, list)
        idle()
        assertTrue(getFragment(fl) is PreviewFragment)
    }

    @Test
    fun playbackAndItsFunctionPanelShowWhatTheyAreGiven() = with(start(1)) {
        creatPlayBack(door, false)
        assertEquals("Door", text(fl))
        // With showChannelList true, every nickname is joined with newlines.
        creatFunction(true, list, door, true)
        assertEquals("Door\nGarage", text(fl))
        // Otherwise only the given device's nickname is shown.
        creatFunction(false, list, list[1], true)
        assertEquals("Garage", text(fl))
    }

    @Test
    fun aMissingPermissionIsExplainedThenAskedForOrRefused() = with(start(1)) {
        val records = PreferenceUtil.getSharedPreferences("permission")
        // Returns false while the permission is missing, and the panel shows its explanation.
        assertFalse(checkAppPermission(false, storage))
        assertEquals(getString(R.string.permission_storage_description), text(permission_ly))
        click(permission_ly, btn_sure)
        // Confirm requests exactly this permission and stores only its request time.
        assertEquals(storage, shadowOf(this).lastRequestedPermission.requestedPermissions.single())
        assertEquals(setOf("$storage.request_time"), records.all.keys)
        checkAppPermission(false, storage)
        click(permission_ly, btn_cancle)
        assertTrue(records.contains("$storage.refuse_time") && getFragment(permission_ly) == null)
        // Cleared so the next check sees only what the result callback writes.
        records.edit().clear().commit()
        // Grant results 0 and -1 mean granted and denied, so only the storage permission gets a
        // refuse time.
        onRequestPermissionsResult(100, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, storage), intArrayOf(0, -1))
        assertEquals(setOf("$storage.refuse_time"), records.all.keys)
        app.grantPermissions(storage)
        // Once the permission is granted, the check returns true.
        assertTrue(checkAppPermission(false, storage))
    }

    @Test
    fun eachCameraFrameReachesTheCallbackBetweenTheHandlersMessages() {
        val seen = mutableListOf<Any?>()
        val source = Ka()
        val camera = Camera.open()
        // The callback records the frame's first byte and whether the handler b holds a pending
        // config_navAnimTime message. With no handler, that second value is null.
        camera.setPreviewCallback(La(source) { seen.addAll(listOf(it[0], source.b?.hasMessages(config_navAnimTime))) })
        shadowOf(camera).invokePreviewCallback(byteArrayOf(1))
        // From the second frame on, every message this handler receives is recorded as its what
        // and obj.
        source.b = Handler(Looper.getMainLooper()) { seen.addAll(listOf(it.what, it.obj)) }
        shadowOf(camera).invokePreviewCallback(byteArrayOf(2))
        idle()
        // Expected order: frame 1 with no handler, frame 2 with a pending message, then two
        // handler messages once the looper runs.
        assertEquals(listOf(1.toByte(), null, 2.toByte(), true, config_navAnimTime, "MLKitCamera", config_tooltipAnimTime, null), seen)
    }
}
