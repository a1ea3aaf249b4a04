/*
 * Track modes and null-safe checks on them.
 */
package com.renvatec.sdk.data

/**
 * 点读的音轨模式
 */
enum class TrackMode {
    NORMAL,
    CONTINUE_READING,
    REPEAT_READING,
    FOLLOW_READING,
    RECITE
}

/**
 * Each check accepts null and returns false for it.
 */
fun TrackMode?.isNormal(): Boolean = this == TrackMode.NORMAL

fun TrackMode?.isContinue(): Boolean = this == TrackMode.CONTINUE_READING

fun TrackMode?.isRepeat(): Boolean = this == TrackMode.REPEAT_READING

fun TrackMode?.isFollow(): Boolean = this == TrackMode.FOLLOW_READING

fun TrackMode?.isRecite(): Boolean = this == TrackMode.RECITE

/**
 * The Java name avoids a clash with the extension, which compiles to the same static method
 * signature.
 */
@JvmName("isFollowMode")
fun isFollow(mode: TrackMode?): Boolean = mode.isFollow()

@JvmName("isReciteMode")
fun isRecite(mode: TrackMode?): Boolean = mode.isRecite()
