package com.renvatec.sdk.bookreader.helper

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.data.TrackMode
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class RepeatReadingHelper(activity: BookReaderActivity) : BaseReadingHelper(activity) {

    /**
     * A null pair stops reading. A pair with both ends set clears the current track and then
     * starts reading. A pair with either end null is ignored.
     */
    private class PairCollector(private val owner: RepeatReadingHelper) : FlowCollector<Pair<TrackInfo?, TrackInfo?>?> {
        override suspend fun emit(value: Pair<TrackInfo?, TrackInfo?>?) {
            if (value == null) {
                owner.stopReading()
            } else if (value.first != null && value.second != null) {
                owner.currentPlayTrack = null
                owner.startReading()
            }
        }
    }

    override fun readingMode() = TrackMode.REPEAT_READING

    /**
     * Reading ended by itself (it could not start, or there was nothing to read): the range is
     * dropped and the mode stays, so a new start and end can be picked.
     */
    override fun exit() {
        viewModel.exitRepeatReadingMode(true)
    }

    /**
     * The sentences from the start sentence to the end sentence (both included) in book order,
     * whichever of the two was picked first; empty until both are picked.
     */
    override val trackList: List<TrackInfo>
        get() {
            val all = bookDataProvider.allTrackList.orEmpty()
            val start = all.indexOf(viewModel.getRepeatStartTrack() ?: return emptyList())
            val end = all.indexOf(viewModel.getRepeatEndTrack() ?: return emptyList())
            if (start == -1 || end == -1) return emptyList()
            return all.subList(minOf(start, end), maxOf(start, end) + 1)
        }

    /** 进入复读模式，用户随后选择开始句与结束句 */
    fun start() {
        viewModel.enterRepeatReadingMode()
    }

    /** 退出复读模式（范围清空后 PairCollector 停止朗读） */
    fun release() {
        viewModel.exitRepeatReadingMode(false)
    }

    init {
        with(activity as LifecycleOwner) {
            // Runs on the activity's lifecycleScope, so it is cancelled when the activity is
            // destroyed.
            lifecycleScope.launch {
                viewModel.repeatReadScopeTrackFlow.collect(PairCollector(this@RepeatReadingHelper))
            }
        }

    }

}
