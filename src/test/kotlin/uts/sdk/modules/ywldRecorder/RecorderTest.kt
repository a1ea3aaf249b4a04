package uts.sdk.modules.ywldRecorder

import io.dcloud.uts.UTSAndroid
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.example.HostSession

@RunWith(RobolectricTestRunner::class)
class RecorderTest {
    private val session = HostSession()

    @Test fun microphonePermissionReportsTheUsersAnswer() {
        session.grant = false
        session.call("mic")
        assertEquals("mic callback: false", session.host.received.last())
        session.grant = true
        session.call("mic")
        assertEquals("mic callback: true", session.host.received.last())
    }

    @Test fun noUniActivityReportsDenied() {
        UTSAndroid.setUniActivity(null)
        session.call("mic")
        assertEquals("mic callback: false", session.host.received.last())
    }
}
