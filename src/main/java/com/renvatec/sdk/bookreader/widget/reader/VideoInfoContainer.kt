/*
 * Handles the video elements of a book page: clicks are checked against the current track mode and
 * reported to the view model, and two flow collectors react to view-model state. A non-null value
 * from currentPlayVideoFlow goes to playVideoInfo, which waits out orientation changes, skips
 * videos it judges already playing and then resumes the activity's shared player. A change of
 * track mode removes every child view unless a page-index orientation change is in progress. The
 * onePauseFlag field holds the one-shot state for repeat-reading mode and is kept by this
 * container instance, not by the view model.
 */
package com.renvatec.sdk.bookreader.widget.reader

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.activity.printerType
import com.renvatec.sdk.bookreader.data.BaseElementInfo
import com.renvatec.sdk.bookreader.data.VideoBindInfo
import com.renvatec.sdk.bookreader.data.VideoInfo
import com.renvatec.sdk.bookreader.viewmodel.BookVM
import com.renvatec.sdk.data.PDPSDKEvent
import com.renvatec.sdk.data.TrackMode
import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.nb_tools.media.core.IMediaPlayer
import com.renvatec.sdk.nb_tools.media.core.PlayerListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class VideoInfoContainer(context: Context, attributeSet: AttributeSet) :
    BaseElementContainer<VideoInfo>(context, attributeSet) {

    init {
        activity.player.addListener(object : PlayerListener {
            override fun onPlayerStateChanged(playbackState: Int) {
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
            }

            override fun onEvents(player: IMediaPlayer, events: Player.Events) {

            }

            override fun onProgressUpdate(position: Long) {
            }

            override fun onPlayerSpeedChanged(speed: Float) {
            }

            override fun onPlayerError(error: Exception) {
            }

            override fun onVolumeChanged(volume: Float) {
            }
        })
    }

    /**
     * Returns false for non-video elements and for repeat-reading clicks on videos off the
     * helper's track list, and true in every other case, including track modes that match neither
     * branch and so emit nothing.
     */
    override fun onElementClick(info: BaseElementInfo): Boolean {
        if (info !is VideoInfo) return false
        val videoInfo: VideoInfo = info
        val currentTrackMode = viewModel.currentTrackMode
        val readerActivity = context as? BookReaderActivity
        // This is null when the context is not a BookReaderActivity or the helper or its track
        // list is null; the later `!= true` test treats null like false, so such clicks are
        // rejected in repeat-reading mode.
        val repeatContain = readerActivity?.let { activity ->
            activity.repeatReadingHelper?.trackList?.contains(videoInfo.relatedLastTrack)
        }
        NBLog.d(
            context.printerType(), TAG,
            "链路节点=点击video, videoId=${videoInfo.video_id}" +
                    ", videoName=${videoInfo.video_name}" +
                    ", url=${videoInfo.video_url}" +
                    ", pageId=${videoInfo.bookPage?.page_id}" +
                    ", pageNo=${videoInfo.bookPage?.pageNo}" +
                    ", trackMode=${currentTrackMode}" +
                    ", relatedTrackIds=${videoInfo.relatedTracks.map { it.track_id }}" +
                    ", repeatContain=$repeatContain"
        )
        // The reject branch must come first, because REPEAT_READING also matches the second
        // branch's condition.
        when {
            // 点亮模式，只能点击轨迹上的视频
            currentTrackMode == TrackMode.REPEAT_READING && repeatContain != true -> return false
            currentTrackMode == TrackMode.NORMAL ||
                    currentTrackMode == TrackMode.CONTINUE_READING ||
                    currentTrackMode == TrackMode.REPEAT_READING -> {
                // The click event is sent before currentPlayVideo is assigned.
                viewModel.onEvent(PDPSDKEvent.ClickVideo(videoInfo.video_id.toString()))
                viewModel.currentPlayVideo = videoInfo
            }
        }
        return true
    }

    /**
     * Reads the container's own bookPage through the BookVM extension, giving an empty list when
     * the page or its video_info is null.
     */
    override fun getElementInfoList(): List<VideoInfo> = viewModel.displayVideoInfoList

    override fun initContainerData() {
    }

    /**
     * Each call launches two more collectors on the activity's lifecycleScope, and they run until
     * that scope is cancelled.
     */
    override fun flowStatusCollect() {
        // 检测到视频的点击事件, 播放视频
        activity.lifecycleScope.launch {
            viewModel.currentPlayVideoFlow.collect(FlowStatusVideoCollector(this@VideoInfoContainer))
        }
        activity.lifecycleScope.launch {
            viewModel.currentTrackModeFlow.collect(FlowStatusTrackModeCollector(this@VideoInfoContainer))
        }
    }


    private class FlowStatusVideoCollector(private val container: VideoInfoContainer) :
        FlowCollector<VideoInfo?> {
        override suspend fun emit(value: VideoInfo?) {
            // A null emission is ignored, so nothing is stopped or cleared.
            value ?: return
            container.playVideoInfo(value)
        }
    }

    private class FlowStatusTrackModeCollector(private val container: VideoInfoContainer) :
        FlowCollector<TrackMode> {
        override suspend fun emit(value: TrackMode) {
            // 需要在翻页后删除重暖的视频, 在方向变化时除外
            if (container.bookDataProvider.isOrientationChangePageIndex) return
            container.removeAllViews()
        }
    }

    // The activity loads the current video into the player; the warm-up state of that older design is
    // kept by the container.
    private var onePauseFlag = false
    /**
     * Extension property on BookVM backed by this container's field; no code here sets it back to
     * false, so once set in repeat-reading mode every later repeat-reading play returns early.
     */
    private var BookVM.onePause: Boolean
        get() = onePauseFlag
        set(value) {
            onePauseFlag = value
        }
    private val BookVM.displayVideoInfoList: List<VideoInfo>
        get() = this@VideoInfoContainer.bookPage?.video_info.orEmpty()
    /**
     * Returns the container itself, so mediaItemHelper.haveMediaItem runs the container's
     * haveMediaItem.
     */
    private val BookVM.mediaItemHelper: VideoInfoContainer
        get() = this@VideoInfoContainer

    /**
     * False when the player has no current item; the id is compared as a string.
     */
    private fun haveMediaItem(id: String): Boolean = activity.player.getCurrentMediaItem()?.mediaId == id

    /**
     * Both must hold: the item's mediaId equals the id and the player reports isPlaying.
     */
    private fun BookVM.isVideoPlaying(item: MediaItem?, id: String): Boolean =
        item?.mediaId == id && activity.player.isPlaying

    /**
     * Only resumes playback when paused; it does not load or switch the player's media item.
     */
    private fun BookVM.onWarmUpVideo(video: VideoInfo) {
        if (!activity.player.isPlaying) activity.player.play()
    }

    /**
     * Like onWarmUpVideo, this only calls play when the player is not already playing.
     */
    private fun BookVM.onReWarmUpVideo(info: VideoBindInfo) {
        if (!activity.player.isPlaying) activity.player.play()
    }

    private fun playVideoInfo(videoInfo: VideoInfo) {
        // 方向变化期间延迟 200ms 后重试
        if (bookDataProvider.isOrientationChangePageIndex) {
            // Each retry launches a new coroutine, repeating every 200 ms until the orientation
            // flag clears.
            activity.lifecycleScope.launch {
                delay(200L)
                playVideoInfo(videoInfo)
            }
            return
        }
        val curMediaItem: MediaItem? = activity.player.getCurrentMediaItem()
        val curMediaItemId = curMediaItem?.mediaId.orEmpty()
        val totalItems = activity.player.mediaItemCount
        // Computed before any playback starts here, so it reflects the player state at entry.
        val haveMediaItem = viewModel.mediaItemHelper.haveMediaItem(videoInfo.video_id.toString())
        val onePause = viewModel.onePause
        // 检查video是否正在播放中
        val curPlaying: Boolean = when (viewModel.currentTrackMode) {
            TrackMode.CONTINUE_READING, TrackMode.NORMAL -> {
                (viewModel.isVideoPlaying(curMediaItem, videoInfo.video_id.toString())
                        || videoInfo.bookPage?.isPlaying() == true)
            }

            // Repeat-reading mode uses only the one-shot flag, whatever the player is doing.
            TrackMode.REPEAT_READING -> onePause
            else -> {
                (viewModel.isVideoPlaying(curMediaItem, videoInfo.video_id.toString())
                        || videoInfo.bookPage?.isPlaying() == true)
            }
        }
        NBLog.d(
            context.printerType(),
            TAG,
            "当前被点击的播放器信息 porterType=${context.printerType()}, " +
                    "编号=${videoInfo.isEditVideo()}, " +
                    "id=${videoInfo.video_id}, " +
                    "url=${videoInfo.video_url}, " +
                    "curMediaItemId=$curMediaItemId, " +
                    "hasItem=$haveMediaItem, totalMediaItem=${totalItems}, " +
                    "pageId=${videoInfo.bookPage?.page_id}, 页码=${videoInfo.bookPage?.pageNo}," +
                    "tragackMode=${viewModel.currentTrackMode}, " +
                    "playingResId=${videoInfo.bookPage?.isPlaying()}"
        )
        if (curPlaying) return
        // 此处视频只需要播放一次
        videoInfo.bookPage?.setPlaying(false)
        // A null relatedLastTrack passes both checks below, since null == true is false; the
        // page's playing flag is cleared before these checks, even when they return.
        val videoTrack = videoInfo.relatedLastTrack
        // 点读轨迹和链路节点轨迹不处理视频的点亮
        if (videoTrack?.isDotReadTrack() == true || videoTrack?.isChainNodeTrack() == true) return
        // onePause：全局单次播放的标记位
        if (viewModel.currentTrackMode === TrackMode.REPEAT_READING) {
            // Set before play is called, so a second request in repeat-reading mode sees
            // curPlaying as true.
            viewModel.onePause = true
        }
        // 重暖播放器
        if (haveMediaItem) {
            // The branch is chosen from haveMediaItem as computed at entry.
            viewModel.onWarmUpVideo(videoInfo)
        } else {
            // When video_url is null, neither branch calls the player.
            videoInfo.video_url?.apply {
                viewModel.onReWarmUpVideo(VideoBindInfo(videoInfo.video_id, this))
            }
        }
    }
}
