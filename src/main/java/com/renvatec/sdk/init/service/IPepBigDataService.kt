/*
 * Contract for the big data reporter. PdpSDKManager calls init and then updateUserId when the SDK
 * starts. It calls updateUserId again on setConfig, and with an empty id on logout.
 */
package com.renvatec.sdk.init.service

import com.renvatec.sdk.data.PdpSDKBookInfo
import org.json.JSONObject

/**
 * 人教大数据上报，通过 ServiceLoader（META-INF/services）取得实现
 */
interface IPepBigDataService {
    fun init()

    fun updateUserId(userId: String)

    fun updateEngineType(engineType: String)

    fun onBookOpened(bookInfo: PdpSDKBookInfo)

    fun onBookClosed(bookInfo: PdpSDKBookInfo)

    /** 上报一个事件：jsonObject 带 action_type、action_title、group_type、passive_type */
    fun onUmsAgentParamEventSyn(jsonObject: JSONObject, bookInfo: PdpSDKBookInfo)
}
