/*
 * Wires a book reader activity to the continuous-reading and repeat-reading helpers and listens to
 * its media player. initReadingHelper must run before any player callback, because it sets the
 * lateinit activity that onPlayerStateChanged reads. When a track ends outside continue and repeat
 * modes, the track is either replayed from the start, if the sentence view is looping, or cleared
 * from the view model.
 */
package com.renvatec.sdk.bookreader.delegate

import androidx.media3.common.Player

import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.helper.ContinueReadingHelper
import com.renvatec.sdk.bookreader.helper.RepeatReadingHelper
import com.renvatec.sdk.bookreader.service.ReaderTrackService
import com.renvatec.sdk.bookreader.widget.reader.translation.SplittingSentenceView
import com.renvatec.sdk.data.isContinue
import com.renvatec.sdk.data.isRepeat
import com.renvatec.sdk.nb_tools.media.core.IMediaPlayer
import com.renvatec.sdk.nb_tools.media.core.PlayerListener
import com.renvatec.sdk.sdk_rj.R
import java.lang.ref.WeakReference

class ReadingHelperDelegate: IReadingHelper, PlayerListener {
    private lateinit var activity: BookReaderActivity
    // Created in initReadingHelper, because the helpers need the activity's view model and player.
    override lateinit var continueReadingHelper: ContinueReadingHelper
        private set
    override lateinit var repeatReadingHelper: RepeatReadingHelper
        private set

    /**
     * The activity is stored before this delegate is added as a player listener, so a callback
     * never finds the lateinit field unset.
     */
    override fun initReadingHelper(activity: BookReaderActivity) {
        this.activity = activity
        continueReadingHelper = ContinueReadingHelper(activity)
        repeatReadingHelper = RepeatReadingHelper(activity)
        activity.player.addListener(this)
        // A weak reference lets the service reach the reader without keeping the activity from
        // being garbage collected.
        ReaderTrackService.reader = WeakReference(activity)
    }

    /**
     * Only playback state changes are acted on; this callback and the other empty listener
     * callbacks below do nothing.
     */
    override fun onEvents(player: IMediaPlayer, events: Player.Events) {
    }

    override fun onProgressUpdate(progress: Long) {
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
    }



    override fun onPlayerStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED){
            val trackMode = activity.viewModel.currentTrackMode
            val splittingSentenceView = activity.findViewById<SplittingSentenceView>(R.id.splitting_sentence_view)
            //如果没有在连读或者单句模式下就把播放设置为null
            if (!trackMode.isContinue() && !trackMode.isRepeat()){
                //单句循环的情况下不清空播放的那一个句子，从头再播一遍
                if (splittingSentenceView!=null && splittingSentenceView.isLoop()){
                    // Playback restarts at position 0. The early return keeps currentPlayTrack
                    // set, so the same sentence is replayed again the next time it ends.
                    activity.player.playAudio(activity.viewModel.currentPlayTrack?.track_url, true, 0L)
                    return
                }
                activity.viewModel.currentPlayTrack = null
            }
        }
    }

    override fun onPlayerError(exception: Exception) {
    }

    override fun onVolumeChanged(volume: Float) {
    }

    override fun onPlayerSpeedChanged(speed: Float) {
    }
}
