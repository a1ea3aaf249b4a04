package com.renvatec.sdk.bookreader.service

import com.renvatec.sdk.bookreader.data.ControlInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * IControlService of the reader. No control feature of this reader reports running, stopped,
 * recorded or deleted controls, so those flows stay silent; an audio control's audio is there when
 * its related object is a sentence of the open book that has audio.
 */
internal class ReaderControlService : IControlService {
    override val controlRunningStatusEvent: Flow<ControlPageEvent> = MutableSharedFlow()
    override val controlStopEvent: Flow<ControlPageEvent> = MutableSharedFlow()
    override val recordStateChangeEvent: Flow<Any> = MutableSharedFlow()
    override val controlDeleteEvent: Flow<ControlPageEvent> = MutableSharedFlow()

    override suspend fun judgedAudioResourceExist(controlList: List<ControlInfo>): Pair<Boolean, List<ControlInfo>>? {
        val tracks = ReaderTrackService.reader?.get()?.bookDataProvider?.allTrackList ?: return null
        val withAudio = controlList.filter { control ->
            tracks.any { it.track_id.toString() == control.rel_object_id && !it.track_url.isNullOrEmpty() }
        }
        return withAudio.isNotEmpty() to withAudio
    }
}
