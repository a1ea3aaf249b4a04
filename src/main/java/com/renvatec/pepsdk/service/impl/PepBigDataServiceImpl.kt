/*
 * Forwards reader analytics to the UmsAgent SDK. init registers the app key, updateUserId tags
 * later events, and the book open and close hooks turn a book into an ActionParam event.
 * onBookOpened records the open time and onBookClosed turns it into a reading duration, so the two
 * share pepBookOpenTime and are meant to be called open first, then close. Every book event goes
 * through onUmsAgentParamEventSyn, which drops it unless the engine type set by updateEngineType
 * is RJ. Otherwise it flattens the passive_type object into a key:value string, logs the JSON form
 * and sends the event synchronously.
 */
package com.renvatec.pepsdk.service.impl

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.renvatec.sdk.data.EngineType
import com.renvatec.sdk.data.PdpSDKBookInfo
import com.renvatec.sdk.data.PdpSDKConfig
import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.init.service.IPepBigDataService
import com.renvatec.sdk.nb_tools.DateUtil
import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.nb_tools.moshi.NBMoshi
import com.renvatec.sdk.nb_tools.moshi.TypeReference
import com.renvatec.sdk.nb_tools.service.IBigDataService
import com.rjsz.frame.bigdata.ums.ActionParam
import com.rjsz.frame.bigdata.ums.UmsAgent
import com.squareup.moshi.Moshi
import org.json.JSONException
import org.json.JSONObject

class PepBigDataServiceImpl : IPepBigDataService, IBigDataService {
    /**
     * Wall-clock milliseconds of the last open. 0 means no open is pending, so the next close
     * reports 0 seconds.
     */
    private var pepBookOpenTime: Long = 0L
    private lateinit var userId: String
    private lateinit var TAG: String
    private lateinit var engineType: String

    init {
        // engineType stays unset until updateEngineType.
        TAG = "PepBigDataServiceImpl"
        userId = ""
    }

    override fun init() {
        // Must run before any event is sent, since it gives UmsAgent the application and the app
        // key from PdpSDKManager.config.
        UmsAgent.init(PdpSDKManager.application, PdpSDKManager.config.appKey)
    }

    override fun updateUserId(userId: String) {
        this.userId = userId
        UmsAgent.setUserId(userId)
    }

    /**
     * Call this before the first book event: onUmsAgentParamEventSyn reads the lateinit engineType
     * on every call.
     */
    override fun updateEngineType(engineType: String) {
        this.engineType = engineType
    }

    override fun onBookOpened(bookInfo: PdpSDKBookInfo) {
        pepBookOpenTime = System.currentTimeMillis()
        onUmsAgentParamEventSyn(JSONObject().put("action_type", "open_book"), bookInfo)
    }

    override fun onBookClosed(bookInfo: PdpSDKBookInfo) {
        // 阅读时长（秒）
        val duration = if (pepBookOpenTime > 0) (System.currentTimeMillis() - pepBookOpenTime) / 1000 else 0
        // Resetting here means a second close without a new open reports 0. Example: open at
        // 10,000 ms and close at 73,500 ms gives 63 s, because the division truncates.
        pepBookOpenTime = 0L
        onUmsAgentParamEventSyn(
            JSONObject().put("action_type", "close_book").put("passive_type", JSONObject().put("read_duration", duration)),
            bookInfo
        )
    }

    @Throws(JSONException::class)
    override fun onUmsAgentParamEventSyn(jsonObject: JSONObject, bookInfo: PdpSDKBookInfo) {
        // Non-RJ engines send nothing, not even the error-free book fields below.
        if (!EngineType.isRJ(engineType)) {
            return
        }
        // Book fields are merged into the caller's passive_type object, or into a new one when it
        // is absent; is_pay becomes the Chinese yes or no word.
        val passiveType: JSONObject = jsonObject.optJSONObject("passive_type") ?: JSONObject()
        passiveType.put("textbook_id", bookInfo.bookId)
        passiveType.put("textbook_name", bookInfo.bookName)
        passiveType.put("zxxkc", bookInfo.categoryLesson)
        passiveType.put("is_pay", if (bookInfo.isBuy) "是" else "否")
        val param: ActionParam = ActionParam()
        param.action_type = jsonObject.optString("action_type")
        // A caller may omit action_title, which then gets the fixed default; a missing action_type
        // or group_type becomes an empty string through optString.
        param.action_title = jsonObject.optString("action_title", "sys_999999")
        param.group_type = jsonObject.optString("group_type")
        var bigDataParam: String = ""
        val keys: Iterator<String> = passiveType.keys()
        // Flattens the object into key:value pairs, each followed by a comma, and skips empty
        // values. Example: read_duration=42 and textbook_id=B1 give
        // "read_duration:42,textbook_id:B1," in the object's key order.
        while (keys.hasNext()) {
            val key: String = keys.next()
            val value: String = passiveType.optString(key)
            if (value.length != 0) {
                bigDataParam = bigDataParam + key + ":" + value + ","
            }
        }
        param.passive_type = bigDataParam
        var json: String = ""
        val moshi: Moshi = NBMoshi.moshi
        // The JSON is only used for the debug log. If serialization throws, json stays empty and
        // the event is still sent.
        try {
            json = moshi.adapter<ActionParam>(object : TypeReference<ActionParam>() {}.type).toJson(param)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        NBLog.d(TAG, "UmsAgentParam : " + json)
        UmsAgent.onParamEventSyn(param)
    }

    /**
     * Sends without the RJ check. passive_type carries the function name, the log type, a
     * timestamp to the second, the config user id and the app key. result is the message prefixed
     * by the process name in brackets; a null name or message prints as "null".
     */
    override fun onErrorReporting(function: String, message: String?) {
        NBLog.d(TAG, "onErrorReporting start")
        val param: ActionParam = ActionParam()
        param.action_title = "sys_400003"
        param.action_type = "gb_errorReporting"
        param.request = "diandu-sdk-c"
        val config: PdpSDKConfig = PdpSDKManager.config
        val userId: String? = config.getUserId("")
        param.passive_type = "function:$function,log_type:功能异常,create_time:${DateUtil.formatCurrentTime("yyyy-MM-dd HH:mm:ss")},user_id:$userId," + "app_key:" + PdpSDKManager.config.appKey
        val baseContext: Context = PdpSDKManager.application.baseContext
        param.result = String.format("[%s] %s", getCurProcessName(baseContext), message)
        var json: String = ""
        val moshi: Moshi = NBMoshi.moshi
        try {
            json = moshi.adapter<ActionParam>(object : TypeReference<ActionParam>() {}.type).toJson(param)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        NBLog.d(TAG, "UmsAgentParam : " + json)
        UmsAgent.onParamEventSyn(param)
    }

    /**
     * Walks the running app processes until one has this process's pid and returns its name;
     * returns null if none matches.
     */
    fun getCurProcessName(context: Context): String? {
        val pid: Int = Process.myPid()
        val mActivityManager: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (appProcess in mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName
            }
        }
        return null
    }

    override fun onUmsLogUpload(text: String) {
        UmsAgent.uploadLog(text)
    }
}
