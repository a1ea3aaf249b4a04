/*
 * Stand-in for the RJSZ analytics agent (com.rjsz.frame.bigdata.ums.UmsAgent, not on Maven Central). It uploads
 * nothing: it keeps what it receives (events, log lines, app key, user) so a run can print them.
 */
package com.rjsz.frame.bigdata.ums

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

object UmsAgent {
    /** Events received through onParamEventSyn, oldest first */
    @JvmField
    val events = CopyOnWriteArrayList<ActionParam>()

    /** Log lines received through uploadLog */
    @JvmField
    val logs = CopyOnWriteArrayList<String>()

    @JvmStatic
    var appKey: String? = null
        private set

    @JvmStatic
    var userId: String? = null
        private set

    @JvmStatic
    fun init(context: Context, appKey: String) {
        this.appKey = appKey
    }

    @JvmStatic
    fun setUserId(userId: String) {
        this.userId = userId
    }

    @JvmStatic
    fun onParamEventSyn(param: ActionParam) {
        events.add(param)
    }

    @JvmStatic
    fun uploadLog(text: String) {
        logs.add(text)
    }
}
