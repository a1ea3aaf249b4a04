/*
 * Lays tappable sentence areas over one book page and keeps them in step with the reader view
 * model, the player and the recite state. The flows collected in flowStatusCollect drive most of
 * the work. A track mode change clears the page and, on the current page when isNotV3orV4 holds,
 * adds follow or recite areas one at a time under addTrackJob. Other flows update score tags,
 * evaluation shadows, repeat-reading flags and the playing sentence's trackView. Taps arrive in
 * onElementClick and are routed by the current TrackMode to setCurrentPlayTrack,
 * setCurrentPlayVideo or the repeat-reading helper. addTrackJob is shared state: taps, select-all
 * and recitation cancel it, and playTrackInfo waits while it is still active.
 */
package com.renvatec.sdk.bookreader.widget.reader

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Player
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.activity.printerType
import com.renvatec.sdk.bookreader.component.IComponent
import com.renvatec.sdk.bookreader.constant.ReciteState
import com.renvatec.sdk.bookreader.data.BaseElementInfo
import com.renvatec.sdk.bookreader.data.ComponentType
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.delegate.track.FollowTrackClickDelegate
import com.renvatec.sdk.bookreader.delegate.track.IFollowTrackClick
import com.renvatec.sdk.bookreader.delegate.track.IReciteTrackTips
import com.renvatec.sdk.bookreader.delegate.track.IRepeatReadingTrackClick
import com.renvatec.sdk.bookreader.delegate.track.ITrackFollowAndReciteTag
import com.renvatec.sdk.bookreader.delegate.track.ReciteTrackTipsDelegate
import com.renvatec.sdk.bookreader.delegate.track.RepeatReadingTrackClickDelegate
import com.renvatec.sdk.bookreader.delegate.track.TrackFollowAndReciteTagDelegate
import com.renvatec.sdk.bookreader.service.ITrackService
import com.renvatec.sdk.data.PDPSDKEvent
import com.renvatec.sdk.data.TrackMode
import com.renvatec.sdk.data.isFollow
import com.renvatec.sdk.data.isRecite
import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.nb_tools.animation.AnimationHelper
import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.nb_tools.media.core.IMediaPlayer
import com.renvatec.sdk.nb_tools.media.core.PlayerListener
import com.renvatec.sdk.nb_tools.showToast
import java.util.ServiceLoader
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * 选择区域容器
 */
internal class TrackInfoContainer @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) :
    BaseElementContainer<TrackInfo>(context, attributeSet),
    //跟读遮罩点击代理
    IFollowTrackClick by FollowTrackClickDelegate(),
    //重复阅读遮罩点击代理
    IRepeatReadingTrackClick by RepeatReadingTrackClickDelegate(),
    //背诵遮罩提示代理
    IReciteTrackTips by ReciteTrackTipsDelegate(),
    //跟读、纠音、背诵选区代理
    ITrackFollowAndReciteTag by TrackFollowAndReciteTagDelegate() {


    /**
     * The ServiceLoader lookup runs on first use. first() throws NoSuchElementException when no
     * ITrackService provider is registered, and it takes the first provider found when there are
     * several.
     */
    private val trackService: ITrackService by lazy {
        ServiceLoader.load(ITrackService::class.java).first()
    }


    /**
     * Area for the sentence now playing outside follow and recite modes. Only updateTrackView sets
     * or clears it, and it stays null while this page holds no playing sentence.
     */
    var trackView: TrackElementView? = null


    init {
        //设置z轴阴影
        clipChildren = false

        // The repeat-reading, tag and follow delegates get this container as their host here. The
        // recite tips delegate is set up later in enterReciteMode, once its areas exist.
        initRepeatReadingTrackClick(this)
        initTag(this)
        setFollowContainer(this)

        // This listener is registered once per container, and only onIsPlayingChanged acts. Each
        // play or pause change refreshes the follow-area animations and then passes the new state
        // to trackView.
        activity.player.addListener(object : PlayerListener{
            override fun onEvents(player: IMediaPlayer, events: Player.Events) {
            }

            override fun onPlayerStateChanged(playbackState: Int) {
            }


            override fun onProgressUpdate(position: Long) {
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                removeTrackElementView()
                trackView?.onIsPlayingChanged(isPlaying)
            }

            override fun onVolumeChanged(volume: Float) {
            }

            override fun onPlayerSpeedChanged(speed: Float) {
            }

            override fun onPlayerError(error: Exception) {
            }
        })
    }


    /**
     * Every collector runs in the activity's lifecycleScope, so it lasts until the activity is
     * destroyed rather than until this view detaches. trackModeFlow skips its first value because
     * initContainerData has already applied the mode in force on entry.
     */
    override fun flowStatusCollect() {
        val scope = activity.lifecycleScope
        //监听跟读状态的变化
        scope.launch { viewModel.trackModeFlow.drop(1).collect(TrackModeCollector(this@TrackInfoContainer)) }

        // followTrackClickFlow is also collected by FollowTrackClearRoutine below. This collector
        // plays the tapped area, and that one cancels area adding and hides the score tag.
        scope.launch { viewModel.followTrackClickFlow.collect(FollowTrackClickCollector(this@TrackInfoContainer)) }

        scope.launch { viewModel.trackFlagFlow.collect(TrackFlagCollector(this@TrackInfoContainer)) }

        scope.launch { viewModel.evaluatingStateFlow.collect(EvaluationStateCollector(this@TrackInfoContainer)) }

        //跟读、背诵点击事件
        scope.launch { FollowTrackClearRoutine(this@TrackInfoContainer).execute() }
        scope.launch { ScoreTrackClickRoutine(this@TrackInfoContainer).execute() }
        //展示评分tag
        scope.launch { viewModel.showScoreTagFlow.collect(ScoreTagCollector(this@TrackInfoContainer)) }
        //背诵状态
        scope.launch { ReciteStateRoutine(this@TrackInfoContainer).execute() }
        //播放中句子的选区
        scope.launch { viewModel.currentPlayTrackFlow.collect { updateTrackView(it) } }
    }



    private class TrackModeCollector(private val container: TrackInfoContainer) : FlowCollector<TrackMode> {
        override suspend fun emit(value: TrackMode) {
            // Only follow and recite modes put areas on the page, so views are cleared only when
            // leaving one of them. A switch between two other modes keeps the children.
            if (container.viewModel.lastTrackMode == TrackMode.FOLLOW_READING
                || container.viewModel.lastTrackMode  == TrackMode.RECITE){
                container.removeAllViews()
            }
            // Recite state and any adding still in progress belong to the old mode, so both are
            // dropped before a new mode is applied.
            container.reciteState = null
            container.addTrackJob?.cancel()
            // Only the page in view rebuilds its areas. Neighbouring pages stay empty until
            // initContainerData runs for them.
            if (container.isCurrentPage() && container.viewModel.isNotV3orV4()){
                if (value.isFollow()){
                    container.enterFollowMode()
                }else if (value.isRecite()){
                    container.enterReciteMode()
                }
            }
        }

    }



    /**
     * Clears the page and adds one follow area per track, spaced by getAddViewInterval, while a
     * separate coroutine plays a sound for each track. Cancelling addTrackJob stops both.
     */
    fun enterFollowMode(){
        removeAllViews()
        val list = getElementInfoList()
        val soundJob = getPlayAddTrackSoundJob(list)
        addTrackJob?.cancel()
        // The SupervisorJob becomes the parent of the adding coroutine. Cancelling it stops the
        // adding, and its completion handler cancels soundJob whether it ends normally or is
        // cancelled.
        addTrackJob = SupervisorJob().apply {
            invokeOnCompletion {
                soundJob.cancel()
            }
        }
        // addTrackJob is a var and cannot be smart-cast, so the fallback only satisfies the
        // nullable type.
        activity.lifecycleScope.launch(addTrackJob ?: EmptyCoroutineContext) {
            // The sounds are 100 ms apart but the areas are at most 60 ms apart. For 15 tracks,
            // adding takes about 900 ms against 1500 ms of sounds, so sounds still pending are cut
            // off when adding ends.
            val time = getAddViewInterval(list.size)
            list.forEach {
                TrackFollowElementView(context).apply {
                    addElementToPage(this@TrackInfoContainer,it)
                }
                delay(time)
            }
            // complete() lets the job finish once this child coroutine returns. That makes
            // isActive false for playTrackInfo and fires the soundJob cancel.
            addTrackJob?.complete()
        }
    }



    /**
     * Works like enterFollowMode but adds recite areas. The reciting tips are set up only after
     * the last area has been added.
     */
    fun enterReciteMode(){
        removeAllViews()
        val list = getElementInfoList()
        val soundJob = getPlayAddTrackSoundJob(list)
        addTrackJob?.cancel()
        addTrackJob = SupervisorJob().apply {
            invokeOnCompletion {
                soundJob.cancel()
            }
        }
        activity.lifecycleScope.launch(addTrackJob ?: EmptyCoroutineContext) {
            val time = getAddViewInterval(list.size)
            list.forEach {
                TrackReciteElementView(context).apply {
                    addElementToPage(this@TrackInfoContainer,it)
                }
                delay(time)
            }
            addTrackJob?.complete()
            initReciteTips(this@TrackInfoContainer)
        }
    }


    /**
     * Returns true for every TrackInfo, whichever mode it meets, so the tap counts as handled
     * here. Any other element type returns false.
     */
    override fun onElementClick(element: BaseElementInfo): Boolean {
        NBLog.d("MYTAG","onElementClick start")
        if (element is TrackInfo){
            val trackMode = viewModel.getCurrentTrackMode()
            val relatedVideo = element.relatedVideoInfo
            // If the track has no related video, the list is empty, so NORMAL mode falls through
            // to playing the single track.
            val trackList = relatedVideo?.relatedTracks ?: arrayListOf()
            NBLog.d(context.printerType(), TAG,
                "链路节点=点击track, trackId=${element.track_id}, trackName=${element.track_name}, url=${element.track_url}, " +
                        "pageId=${element.bookPage?.page_id}, pageNo=${element.bookPage?.pageNo}, trackMode=${trackMode}, " +
                        "continuePlayId=${element.track_continue_play_id}, hasVideo=${relatedVideo != null}, " +
                        "relatedVideoId=${relatedVideo?.video_id}, relatedTrackIds=${trackList.map { it.track_id }}"
            )

            if (trackMode == TrackMode.NORMAL){
                NBLog.d("MYTAG","onElementClick start normal")
                viewModel.onEvent(PDPSDKEvent.ClickTrack(element.track_id.toString()))

                // When a video relates to exactly one track, that video plays. For two or more
                // related tracks, or none, only the tapped sentence plays.
                if (trackList.size == 1){
                    viewModel.setCurrentPlayVideo(relatedVideo)
                }else{
                    viewModel.setCurrentPlayTrack(element)
                }


            }else if (trackMode == TrackMode.CONTINUE_READING){
                // In continue reading, tapping a video's first related track starts the whole
                // video. Tapping any other track plays just that sentence.
                if (relatedVideo?.getRelatedFirstTrack()?.track_id == element.track_id){
                    viewModel.setCurrentPlayVideo(relatedVideo)
                }else{
                    viewModel.setCurrentPlayTrack(element)
                }
            }else if (trackMode == TrackMode.REPEAT_READING){
                // Before a repeat range exists, a tap marks its start or end. Once the range is
                // set, only tracks inside it can be played.
                if (!activity.repeatReadingHelper.inProcess()){
                    viewModel.setRepeatStartOrEndTrack(element)
                }else{
                    val trackList = activity.repeatReadingHelper.getAllTrackInfoList()
                    val index = trackList.indexOf(element)
                    // The tap outside the range is still consumed after the toast, so nothing
                    // plays.
                    if (index == -1){
                        "该部分不在复读选中区域哦".showToast()
                        return true
                    }

                    viewModel.onEvent(PDPSDKEvent.ClickTrack(element.track_id.toString()))
                    // The repeat helper decides whether this track should start its related video
                    // or play alone.
                    if (activity.repeatReadingHelper.needPlayVideoInfo(element)){
                        viewModel.setCurrentPlayVideo(relatedVideo)
                    }else{
                        viewModel.setCurrentPlayTrack(element)
                    }
                }
            }else if (trackMode == TrackMode.FOLLOW_READING){
                NBLog.d(TAG, "跟读模式下点击了track")
            }else if (trackMode == TrackMode.RECITE){
                NBLog.d(TAG, "背诵模式下点击了track")
            }
            return true
        }
        return false
    }


    /**
     * Intervals shrink as the count grows so long pages fill in about the same time. For example,
     * 15 tracks give 60 ms each and 45 tracks give 30 ms each, about 1350 ms in all; 60 or more
     * give 20 ms.
     */
    private fun getAddViewInterval(size: Int): Long {
        //track数量越多，添加间隔越短
        return when {
            size < 20 -> 60
            size < 40 -> 40
            size < 60 -> 30
            else -> 20
        }
    }


    private class ScoreTrackClickRoutine(private val container: TrackInfoContainer){
        suspend fun execute(){
            //点击长句时隐藏评分tag
            container.viewModel.scoreTrackClickFlow.collect{
                // Null emissions and taps on sentences without a long-sentence split leave the
                // score tag as it is.
                if (it != null && it.hasLongSentenceSplit()){
                    container.hideScoreTag()
                }
            }
        }
    }


    private class FollowTrackClearRoutine(private val container: TrackInfoContainer){
        suspend fun execute(){
            container.viewModel.followTrackClickFlow.collect{
                if (it != null){
                    // A follow tap stops any areas still being added, so playback is not held back
                    // by playTrackInfo's wait loop.
                    container.addTrackJob?.cancel()
                    container.hideScoreTag()
                }
            }
        }
    }



    private class FollowTrackClickCollector(private val container: TrackInfoContainer) : FlowCollector<TrackInfo?>{
        override suspend fun emit(value: TrackInfo?) {
            container.playTrackInfo(value)
        }
    }


    private class EvaluationStateCollector(private val container: TrackInfoContainer) : FlowCollector<Pair<IComponent, Boolean>>{
        override suspend fun emit(value: Pair<IComponent, Boolean>) {
            val component = value.first
            val isEvaluating = value.second
            // Evaluation events reach every attached page, and only the page in view reacts to
            // them.
            if (!container.isCurrentPage()){
                return
            }
            when(component.getComponentType()){
                ComponentType.EVALUATION_FOLLOW -> {
                    // The follow evaluation finishing, or the result component starting, brings
                    // back all follow areas and the score tag.
                    if (!isEvaluating){
                        container.showAllFollowTrack()
                        container.showScoreTag()
                    }
                }
                ComponentType.EVALUATION_RESULT -> {
                    if (isEvaluating){
                        container.showAllFollowTrack()
                        container.showScoreTag()
                    }
                }
                ComponentType.EVALUATION_SCORES -> {
                    // The scores component's state drives the shadow on every follow and recite
                    // area. Other child views are left alone.
                    container.children.forEach { v ->
                        when(v){
                            is TrackFollowElementView -> {
                                v.showTrackShadow(isEvaluating)
                            }
                            is TrackReciteElementView -> {
                                v.showTrackShadow(isEvaluating)
                            }
                        }
                    }
                }
                else -> return
            }
        }

    }




    /**
     * 重复阅读：旗帜元素位置变化时，更新旗帜状态
     */
    private class TrackFlagCollector(private val container: TrackInfoContainer) : FlowCollector<Pair<TrackInfo?, TrackInfo?>>{
        override suspend fun emit(value: Pair<TrackInfo?, TrackInfo?>) {
            // Only the fact of a change matters; the state is re-derived from the repeat-reading
            // helper rather than from the emitted pair.
            container.updateTrackFlagState()
        }
    }


    /**
     * Last recite state seen while this page was current. It is reset to null on every mode
     * change.
     */
    var reciteState : ReciteState? = null


    private class ReciteStateRoutine(private val container: TrackInfoContainer) {
        suspend fun execute() {
            container.viewModel.reciteStateFlow.collect { state ->
                if (!container.isCurrentPage()){
                    return@collect
                }
                // States that arrive while another page is current are neither stored nor shown.
                container.reciteState = state
                if (state is ReciteState.SelectAll ){
                    // Select-all and recitation both cancel any adding in progress, so only areas
                    // already added are checked or shown.
                    container.addTrackJob?.cancel()
                    container.children.forEach {
                        if (it is TrackReciteElementView){
                            it.checkTrack(state.isSelect)
                        }
                    }
                }else if (state is ReciteState.Recitation){
                    container.addTrackJob?.cancel()
                    NBLog.d(container.TAG, "开始背诵：${state.data}")
                    container.children.forEach {
                        if (it is TrackReciteElementView){
                            val elementInfo = it.elementInfo ?: return@forEach
                            val trackList = state.data
                            // The recitation list holds track ids in order. If the list is [7, 9],
                            // the area for track 9 starts at index 1, and areas not in the list
                            // are hidden. All areas stop taking taps until Finish.
                            if (trackList.any { elementInfo.track_id == it }){
                                it.visibility = View.VISIBLE
                                it.isClickable = false
                                it.startRecite(trackList.indexOf(elementInfo.track_id), elementInfo)
                            }else{
                                it.visibility = View.GONE
                                it.isClickable = false
                            }
                        }
                    }
                    container.hideScoreTag()
                }else if (state is ReciteState.Reciting){
                    container.children.forEach {
                        if (it is TrackReciteElementView){
                            val elementInfo = it.elementInfo
                            if (elementInfo?.track_id == state.data){
                                it.recitingTrack()
                            }
                        }
                    }
                }else if (state is ReciteState.ReciteTips){
                    // hasTrackInfo is set when any recite area matches the hint's track.
                    // return@forEach only skips to the next child and does not end the loop.
                    var hasTrackInfo = false
                    container.children.forEach {
                        if (it is TrackReciteElementView){
                            val id = it.elementInfo?.track_id
                            if (id == state.data?.track_id){
                                hasTrackInfo = true
                                return@forEach
                            }
                        }
                    }
                    // A tip appears and a ReciteHint event is sent only when the hint names a
                    // track that has an area on this page. Otherwise any tip is hidden.
                    if (state.data != null && hasTrackInfo){
                        container.viewModel.onEvent(PDPSDKEvent.ReciteHint)
                        container.showReciteTips(state.data)
                    }else{
                        container.hideReciteTips()
                    }
                }else if (state is ReciteState.Evaluated){
                    container.children.forEach {
                        if (it is TrackReciteElementView){
                            val elementInfo = it.elementInfo
                            if (elementInfo?.track_id == state.track?.track_id){
                                it.recitedTrack()
                            }
                        }
                    }
                    // Marks the evaluated area as recited, moves the score tag to that track and
                    // clears any success animation.
                    container.updateScoreTag(state.track)
                    container.hideReciteSuccessLottie()
                }else if (state is ReciteState.EvaluatedAnimation){
                    val success = state.success
                    // If no recite area matches, this emission is dropped. Otherwise the area
                    // shakes, and the success animation plays only after the shake and only on
                    // success.
                    container.children.find { (it as? TrackReciteElementView)?.elementInfo?.track_id == state.data }
                        ?.let {
                            if (it is TrackReciteElementView && it.elementInfo != null){
                                it.shakeSelf {
                                    if (success){
                                        it.elementInfo?.let { info -> container.showReciteSuccessLottie(info) }
                                    }
                                }
                            }
                        } ?: return@collect
                }else if (state == ReciteState.Finish){
                    // Finish undoes Recitation: every recite area is shown and tappable again and
                    // fades in. The select layer is brought back above them.
                    container.children.forEach {
                        if (it is TrackReciteElementView){
                            it.visibility = View.VISIBLE
                            it.reciteFinish()
                            it.isClickable = true
                            AnimationHelper.alphaIn(it, PdpSDKManager.config.animationDuration)
                        }
                    }
                    container.showScoreTag()
                    container.hideReciteSuccessLottie()
                    container.bringSelectLayerToFront()
                }
            }
        }
    }



    private class ScoreTagCollector(private val container: TrackInfoContainer) : FlowCollector<TrackInfo?>{
        override suspend fun emit(value: TrackInfo?) {
            container.updateScoreTag(value)
        }
    }


    /**
     * Parent job of the area-adding coroutine currently running. Mode changes, select-all,
     * recitation and follow taps cancel it, and playTrackInfo defers while it is active.
     */
    var addTrackJob: CompletableJob? = null


    private class PlayTrackInfoRoutine(private val container: TrackInfoContainer, private val trackInfo: TrackInfo) {
        suspend fun execute() {
            // After 200 ms this calls playTrackInfo again, which defers once more if adding is
            // still running. Playback therefore waits in 200 ms steps until every area exists.
            delay(200L)
            container.playTrackInfo(trackInfo)
        }
    }





    private class PlayAddTrackSoundRoutine(private val list: List<TrackInfo>, private val container: TrackInfoContainer){
        suspend fun execute() {
            // One sound per track, 100 ms apart. Cancelling the job returned by
            // getPlayAddTrackSoundJob stops it at the next delay.
            list.forEach {
                container.activity.playBookSound("sounds/跟读框出现.mp3")
                delay(100)
            }
        }
    }

    private fun getPlayAddTrackSoundJob(list: List<TrackInfo>): Job {
        return activity.lifecycleScope.launch { PlayAddTrackSoundRoutine(list, this@TrackInfoContainer).execute() }
    }

    override fun getElementInfoList(): MutableList<TrackInfo> {
        // This container's own page: the pager keeps the neighbouring pages attached too.
        return trackService.getCurrentPageTrackList(true, bookPage)
    }


    override fun initContainerData() {
        //进入页面时按当前模式添加选区
        val trackMode = viewModel.getCurrentTrackMode()
        // Applies the mode in force on entry with the same page and version checks as
        // TrackModeCollector. Later changes come through trackModeFlow.
        if (isCurrentPage() && viewModel.isNotV3orV4()){
            if (trackMode.isFollow()){
                enterFollowMode()
            }else if (trackMode.isRecite()){
                enterReciteMode()
            }
        }
    }


    // Shown state of the playing sentence's track view, which a click on it toggles.
    fun isShowing(): Boolean = trackView?.visibility == View.VISIBLE

    fun show() {
        trackView?.visibility = View.VISIBLE
    }

    fun hide() {
        trackView?.visibility = View.GONE
    }

    /**
     * Same as hide, under the name used on the SDK side.
     */
    fun forSDKHide() = hide()

    /**
     * Taps on empty space are not consumed here.
     */
    override fun onEmptyClick(): Boolean {
        return false
    }



    override fun removeAllViews() {
        // Clearing the areas also pauses playback, so audio does not keep going for areas that are
        // gone.
        if(activity.player.isPlaying){
            activity.player.pause()
        }
        // The base class keeps its children on removeAllViews; the areas here do go.
        removeAllViewsInLayout()
        requestLayout()
    }

    /**
     * This toggles the play animation on follow areas to match the player state. The playing
     * sentence's track view goes once hideTrack is set; no other view is removed.
     */
    private fun removeTrackElementView() {
        val isPlaying = activity.player.isPlaying
        // With hideTrack set, the playing sentence's area is dropped on every play or pause
        // change.
        if (viewModel.hideTrack) updateTrackView(null)
        children.forEach {
            // Follow areas animate only while the player is playing and stop when it pauses.
            if (it is TrackFollowElementView) {
                if (isPlaying) {
                    it.playTrackAnimation()
                } else {
                    it.cancelAnimation()
                }
            }
        }
    }

    /**
     * While sentences are played one at a time (follow and recite have their own areas), the page
     * holding the playing sentence shows its track view over it; the previous one goes, and none
     * shows while hideTrack is set.
     */
    private fun updateTrackView(track: TrackInfo?) {
        // The previous area always goes first, so at most one playing-sentence area is shown.
        // Follow, recite, hideTrack or a null track leave none.
        removeView(trackView)
        trackView = null
        val mode = viewModel.currentTrackMode
        if (track == null || viewModel.hideTrack || mode.isFollow() || mode.isRecite()) return
        // Only the page whose track_info holds the sentence shows the area; a null page or list
        // counts as not holding it.
        if (bookPage?.track_info?.contains(track) != true) return
        trackView = TrackElementView(context).addElementToPage(this, track) as TrackElementView
    }

    fun playTrackInfo(trackInfo: TrackInfo?) {
        if (trackInfo == null) return
        //选区还在添加中，稍后再播放
        if (addTrackJob?.isActive == true) {
            activity.lifecycleScope.launch { PlayTrackInfoRoutine(this@TrackInfoContainer, trackInfo).execute() }
            return
        }
        // Nothing plays when the track has no follow area on this page.
        childrenTypeof<TrackFollowElementView>()?.findElementView(trackInfo)?.also { elementView ->
            // Only the tapped area stays while its track is read (showAllFollowTrack brings the others back).
            childrenTypeof<TrackFollowElementView>()?.forEach { if (it !== elementView) it.visibility = View.GONE }
            viewModel.setCurrentPlayTrack(trackInfo)
        }
    }

}
