package com.renvatec.sdk.init.manager

import com.renvatec.sdk.data.EngineType
import com.renvatec.sdk.data.PdpSDKBookInfo
import com.renvatec.sdk.data.PdpSDKConfig
import com.renvatec.sdk.nb_tools.log.NBLog
import com.rjsz.frame.bigdata.ums.UmsAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PdpSDKManagerTest {

    @Test fun initSendsUsageEventsThroughTheAgentAndLogoutClearsTheUser() {
        PdpSDKManager.init(RuntimeEnvironment.getApplication(), PdpSDKConfig.Builder("app1").userId("u7").build())
        assertTrue(PdpSDKManager.hasInit())
        assertEquals("app1", UmsAgent.appKey)
        assertEquals("u7", UmsAgent.userId)

        val service = PdpSDKManager.pepBigDataService!!
        val book = PdpSDKBookInfo(bookId = "b1", bookName = "英语", categoryLesson = "小学英语", isBuy = false)
        service.updateEngineType(EngineType.ENGINE_RJ)
        service.onBookOpened(book)
        val opened = UmsAgent.events.last()
        assertEquals("open_book", opened.action_type)
        assertEquals("sys_999999", opened.action_title)
        assertEquals("textbook_id:b1,textbook_name:英语,zxxkc:小学英语,is_pay:否,", opened.passive_type)

        NBLog.error("鉴权", "timeout")
        val error = UmsAgent.events.last()
        assertEquals("sys_400003", error.action_title)
        assertTrue(error.passive_type!!.startsWith("function:鉴权,log_type:功能异常,"))
        assertTrue(error.result!!.endsWith("] timeout"))

        PdpSDKManager.logout()
        assertNull(PdpSDKManager.config.getUserId(null))
        assertEquals("", UmsAgent.userId)
        // with no user set, each book finds its own
        PdpSDKManager.config.userBookMap = mapOf("b1" to "u1", "b2" to "u2")
        assertEquals("u2", PdpSDKManager.config.getUserId("b2"))
    }
}
