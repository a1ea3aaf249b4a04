/*
 * An in-process event bus: post pushes an action-and-payload event into a shared flow that every
 * current collector of eventFlow receives.
 */
package com.renvatec.sdk.bookreader.data

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** 播放文字动画（payload 为 ActionSetAudioByteArray） */
const val ACTION_ANIMATOR_ISSUE = "action_animator_issue"

/**
 * 一个事件：动作与数据
 */
data class EventDispatcher(val action: String, val payload: Any?)

/**
 * 动画要播放的文字
 */
data class ActionSetAudioByteArray(val text: String)

/**
 * SDK 内的事件分发：post 的事件交给 eventFlow 的收集者
 */
object SDKShortcuts {
    /**
     * No replay and 16 spare slots: tryEmit never suspends, an event posted while the buffer is
     * full is dropped, and an event posted with no collector is lost.
     */
    private val _eventFlow = MutableSharedFlow<EventDispatcher>(extraBufferCapacity = 16)
    val eventFlow: SharedFlow<EventDispatcher> = _eventFlow.asSharedFlow()

    fun post(event: EventDispatcher) {
        // The Boolean result is ignored, so a dropped event goes unnoticed.
        _eventFlow.tryEmit(event)
    }
}
