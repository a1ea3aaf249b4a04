package com.renvatec.sdk.bookreader.helper

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.fort.andJni.JniLib1789960911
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
                owner.setCurrentPlayTrack(null)
                owner.startReading()
            }
        }
    }

    override fun readingMode() = TrackMode.REPEAT_READING

    override fun exit() {
        JniLib1789960911.cV(this, 512)
    }

    override fun getTrackList() = JniLib1789960911.cL(this, 513) as List<TrackInfo>

    init {
        with(activity as LifecycleOwner) {
            // Runs on the activity's lifecycleScope, so it is cancelled when the activity is
            // destroyed.
            lifecycleScope.launch {
                JniLib1789960911.cL(this, null, 511)
            }
        }

    }

}
