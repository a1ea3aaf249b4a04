/*
 * Stand-in for the speech-evaluation engine SDK's listener (com.xs.impl.ResultListener), not the SDK
 * itself: the callbacks EvaluationManager implements.
 */
package com.xs.impl

import com.constraint.ResultBody
import org.json.JSONObject

interface ResultListener {
    fun onReady()
    fun onBegin()
    fun onResult(result: JSONObject?)
    fun onEnd(result: ResultBody?)
    fun onUpdateVolume(volume: Int)
    fun onFrontVadTimeOut()
    fun onBackVadTimeOut()
    fun onRecordLengthOut()
    fun onPlayCompeleted()
    fun onRecordStop()
    fun onRecordingBuffer(buffer: ByteArray?, length: Int)
}
