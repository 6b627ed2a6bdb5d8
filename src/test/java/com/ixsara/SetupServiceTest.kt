/*
 * Start.setup drives the real MainActivity under Robolectric: it types a code, presses Done,
 * builds SetupService from the started intent, and waits for App.worker to drain. Lines, a shadow
 * NotificationManager, appends posted notification texts to Start.seen, which the test compares
 * with expected sequences. The Adbd pairing file persists between setup calls.
 */
package com.ixsara

import android.app.*
import android.net.wifi.WifiManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import java.io.File
import java.net.InetAddress
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        // The code is read from the system property code and is empty when that property is unset.
        setup(System.getProperty("code", ""))
    }

    @Implements(NotificationManager::class)
    class Lines : ShadowNotificationManager() {
        @Implementation
        override fun notify(tag: String?, id: Int, notification: Notification) {
            // Null texts are printed but not recorded.
            println(notification.extras.getString(Notification.EXTRA_TEXT)?.also { seen += it })
            super.notify(tag, id, notification)
        }
    }

    companion object {
        val seen = mutableListOf<String>()

        fun setup(code: String): SetupService {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val wifi = ShadowWifiInfo.newInstance().also { shadowOf(it).setInetAddress(InetAddress.getLoopbackAddress()) }
            shadowOf(activity.getSystemService(WifiManager::class.java)).setConnectionInfo(wifi)
            (shadowOf(activity).contentView as EditText).run { setText(code); onEditorAction(EditorInfo.IME_ACTION_DONE) }
            // Cleared before the service starts, so seen holds only notifications posted from here
            // on.
            seen.clear()
            val intent = shadowOf(activity).nextStartedService
            val service = Robolectric.buildService(SetupService::class.java, intent).create().startCommand(0, 1).get()
            // Waiting on an empty task returns only after every earlier job on the single worker
            // thread has finished.
            App.worker.submit {}.get()
            return service
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class SetupServiceTest {
    private val off = "ADB not active — USB debugging off, wireless debugging off"
    private val on = "ADB on 127.0.0.1:5555 — USB debugging off, wireless debugging off"

    /** One sequence from a phone never paired: port 5555 stays open once adbd opens it. */
    @Test
    fun enableThenPairThenFindThePortOpen() {
        // Deleting the pairing file makes Adbd treat the phone as never paired.
        File(System.getProperty("java.io.tmpdir"), "adbd-paired").delete()
        System.setProperty("adbd.code", "123456")
        Start.setup("")
        assertEquals(listOf("ADB setup: unauthorized: this phone is not paired", off), Start.seen.takeLast(2))
        // Posts a blank notification under id 5557, and the last assertion expects none to remain.
        Start.setup("111111").getSystemService(NotificationManager::class.java).notify(5557, Notification())
        assertEquals(listOf("Pairing failed: wrong pairing code", off), Start.seen.takeLast(2))
        Start.setup("123456")
        assertEquals(on, Start.seen.last())
        val service = Start.setup("")
        // The whole list is checked, not just its tail, because adbd already has its port open.
        assertEquals(listOf("ADB Fast Setup is running…", on), Start.seen)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(0, shadowOf(service.getSystemService(NotificationManager::class.java)).size())
    }
}
