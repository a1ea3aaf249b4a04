/*
 * Exposes control events for a page as flows, each event naming a book id and a page number. It
 * also offers a suspend check of control audio, whose result pairs a Boolean with a list of
 * controls, or is null.
 */
package com.renvatec.sdk.bookreader.service

import com.renvatec.sdk.bookreader.data.ControlInfo
import kotlinx.coroutines.flow.Flow

/**
 * 书页上的控件（录音、音频控件等）的状态服务，经 BookReaderSDKImpl.getService 取得
 */
internal interface IControlService {
    val controlRunningStatusEvent: Flow<ControlPageEvent>
    val controlStopEvent: Flow<ControlPageEvent>
    val recordStateChangeEvent: Flow<Any>
    val controlDeleteEvent: Flow<ControlPageEvent>

    /** 检查控件音频资源是否存在；null 表示无法检查 */
    suspend fun judgedAudioResourceExist(controlList: List<ControlInfo>): Pair<Boolean, List<ControlInfo>>?
}

/** 某本书某一页上的控件事件 */
internal data class ControlPageEvent(val bookId: String?, val pageNumber: Int?)
