/*
 * Hosts the book reader: a ViewPager2 of pages fed by BookReaderAdapter and driven by flows from
 * BookVM, plus players, an evaluation engine, a phone-call monitor and sound effects. onCreate
 * sets the theme and content, fixes the orientation, builds the pager, and then loads book data
 * and subscribes to the view model's flows. Page jumps, track and video playback, and track-mode
 * changes therefore reach the UI through coroutines tied to lifecycleScope. When loading ends, a
 * BookControllerImpl is created and handed to the host through the SDK callback, and phone-call
 * pause and resume act through that controller. Reading helpers, setting events and sound playback
 * are forwarded to delegates.
 */
package com.renvatec.sdk.bookreader.activity

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.renvatec.sdk.bookreader.adapter.BookReaderAdapter
import com.renvatec.sdk.bookreader.adapter.BookReaderViewHolder
import com.renvatec.sdk.bookreader.controller.BookControllerImpl
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.RequestMagicBookResult
import com.renvatec.sdk.bookreader.data.isEnglish
import com.renvatec.sdk.bookreader.delegate.IComponentManager
import com.renvatec.sdk.bookreader.delegate.IReaderSettingEvent
import com.renvatec.sdk.bookreader.delegate.IReadingHelper
import com.renvatec.sdk.bookreader.delegate.ReaderSettingEventDelegate
import com.renvatec.sdk.bookreader.delegate.ReadingHelperDelegate
import com.renvatec.sdk.bookreader.dialog.BookReaderFailDialog
import com.renvatec.sdk.bookreader.dialog.BuyBookDialog
import com.renvatec.sdk.bookreader.helper.ContinueReadingHelper
import com.renvatec.sdk.bookreader.helper.ReadingPlaybackConnection
import com.renvatec.sdk.bookreader.helper.RepeatReadingHelper
import com.renvatec.sdk.bookreader.preference.BookPreference
import com.renvatec.sdk.bookreader.service.IBookLifecycleService
import com.renvatec.sdk.bookreader.utils.BookSignatureUtils
import com.renvatec.sdk.bookreader.utils.PhoneStateMonitor
import com.renvatec.sdk.bookreader.utils.SkinHelper
import com.renvatec.sdk.bookreader.viewmodel.BookVM
import com.renvatec.sdk.bookreader.viewmodel.getBookViewModel
import com.renvatec.sdk.bookreader.widget.NoAnimationPageTransformer
import com.renvatec.sdk.bookreader.widget.PageCurlTransformer
import com.renvatec.sdk.bookreader.widget.reader.ControlInfoContainer
import com.renvatec.sdk.bookreader.widget.reader.translation.TranslationView
import com.renvatec.sdk.data.EngineType
import com.renvatec.sdk.data.TrackMode
import com.renvatec.sdk.data.isContinue
import com.renvatec.sdk.data.isRepeat
import com.renvatec.sdk.init.manager.IBookController
import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.nb_tools.AutoServiceHelper
import com.renvatec.sdk.nb_tools.NBViewKt
import com.renvatec.sdk.nb_tools.isTablet
import com.renvatec.sdk.nb_tools.screenIsHorizontal
import com.renvatec.sdk.nb_tools.file.NBFile
import com.renvatec.sdk.nb_tools.immersionbar.BarHide
import com.renvatec.sdk.nb_tools.immersionbar.ImmersionBar
import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.nb_tools.log.data.PrinterType
import com.renvatec.sdk.nb_tools.media.NBPlayer
import com.renvatec.sdk.nb_tools.sound_pool.SoundPoolDelegate
import com.renvatec.sdk.nb_tools.sound_pool.SoundPoolInterface
import com.renvatec.sdk.reader.databinding.ActivityBookReaderBinding
import com.renvatec.sdk.sdk_rj.R
import com.valletix.xs_evaluatekit.EvaluationManager
import com.valletix.xs_evaluatekit.data.EvaluationCoreType
import com.valletix.xs_evaluatekit.data.EvaluationEngineConfig
import com.valletix.xs_evaluatekit.data.EvaluationServerType
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Whether the open book is a PEP (人教) book: its engine type is the RJ engine.
 */
fun Context.isRj(): Boolean {
    return EngineType.isRJ(getBookViewModel()?.initRepo?.engineType)
}

/**
 * PEP books log through the RJ channel (also reported to the analytics service), all others to logcat only.
 */
fun Context.printerType(): PrinterType = if (isRj()) PrinterType.PDP_RJ else PrinterType.DEFAULT

/**
 * Same printer choice as the Context version, keyed directly on an engine type string.
 */
fun String.printerType(): PrinterType = if (EngineType.isRJ(this)) PrinterType.PDP_RJ else PrinterType.DEFAULT

/**
 * Both Java-facing overloads are named printerTypeOf and differ only by parameter type. Kotlin
 * code here calls them as printerType(this).
 */
@JvmName("printerTypeOf")
fun printerType(context: Context): PrinterType = context.printerType()

@JvmName("printerTypeOf")
fun printerType(engineType: String): PrinterType = engineType.printerType()

/**
 * Activity是由ViewPage2和底部的control container组成
 */
class BookReaderActivity : AppCompatActivity(), IReadingHelper, IReaderSettingEvent,
    SoundPoolInterface {

    // Lazy, so the layout is inflated at the first access to binding.root in onCreate, which comes
    // after setTheme.
    val binding by lazy { ActivityBookReaderBinding.inflate(layoutInflater) }
    val adapter by lazy { BookReaderAdapter(this) }
    val viewModel: BookVM by viewModels()

    // 将ReadingHelper实现委托给ReadingHelperDelegate
    private val readingHelperDelegate = ReadingHelperDelegate()

    private val readerSettingEventDelegate = ReaderSettingEventDelegate()

    private val soundPoolDelegate = SoundPoolDelegate()

    override val continueReadingHelper: ContinueReadingHelper
        get() = readingHelperDelegate.continueReadingHelper

    override val repeatReadingHelper: RepeatReadingHelper
        get() = readingHelperDelegate.repeatReadingHelper

    // Read lazily so that viewModel is created first; initViewPage is the first reader, through
    // isEnableAnimation.
    val bookDataProvider by lazy { viewModel.bookDataProvider }
    val readingPlayback by lazy { ReadingPlaybackConnection(this) }
    // On the first audio preparation, this player tries to start the phone monitor. The monitor
    // only starts if the track mode is continue or repeat at that moment.
    val player by lazy {
        NBPlayer(this).setOnFirstAudioPrepareListener {
            initPhoneStateMonitorOnce()
        }
    }
    val customContainer get() = binding.customContainer

    // Configured the same way as player; the track and video flows in this class drive player, not
    // this one.
    val normalPlayer by lazy {
        NBPlayer(this).setOnFirstAudioPrepareListener {
            initPhoneStateMonitorOnce()
        }
    }

    /** 跟读评测 */
    val evaluationManager by lazy {
        // English subjects use the English sentence core with automatic server choice; all other
        // subjects use the Chinese sentence core on the cloud. Because this is lazy, initRepo must
        // already be filled by initBookData before first use.
        val evalType = if (isEnglish(viewModel.initRepo.subject)) {
            EvaluationCoreType.ENGLISH_SENTENCE
        } else {
            EvaluationCoreType.CHINESE_SENT
        }
        val serverType = if (isEnglish(viewModel.initRepo.subject)) {
            EvaluationServerType.AUTO
        } else {
            EvaluationServerType.CLOUD
        }
        EvaluationManager(
            this, EvaluationEngineConfig.Builder().userId(
                PdpSDKManager.config.getUserId(
                    viewModel.initRepo.bookId
                )
            ).file(File(NBFile.getSDKBaseDir(this), "eval")).serverType(serverType)
                .evalType(evalType).engineInitCallback(EvaluationInitCallback(this)).build()
        )
    }

    /** Whether the evaluation engine last reported itself started (EvaluationInitCallback); until then nothing is scored. */
    var evaluationEngineStarted = false
    // Stays null until the SkinHelper coroutine in initSkinOrService finishes.
    var skinResources: Resources? = null

    // 标识是否已经初始化了电话状态监听
    private var hasInitializedPhoneStateMonitor = false

    // 电话状态监听器
    private var phoneMonitor: PhoneStateMonitor? = null

    // 滑动判断，返回false时拦截滑动
    private var canScroll: ((dx: Float) -> Boolean)? = null

    // 初始的屏幕方向
    private var initOrientation: Int? = null

    // Null until bookReaderLoadSuccessCallback runs. Phone-call callbacks use it through ?. and do
    // nothing before then.
    var controller: IBookController? = null
    // When true, onConfigurationChanged only calls super and skips the re-layout.
    var ignoreOrientationChange = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the lazily inflated layout picks it up.
        setTheme(R.style.NBBookReaderTheme)
        setContentView(binding.root)
        // The logo is hidden from the start for three fixed host package names.
        if (packageName == "com.PEP.biaori") NBViewKt.gone(binding.logoImg)
        if (packageName == "com.pep.diandu") NBViewKt.gone(binding.logoImg)
        if (packageName == "com.gumi.spokenenglish") NBViewKt.gone(binding.logoImg)
        // Order matters: the pager and adapter exist before initData's flows start sending page
        // jumps into them.
        initOrientation()
        initViewPage()
        initData()
        initSkinOrService()
        // The translation view's long-sentence button shows or hides the single-sentence loop bar.
        binding.root.findViewById<TranslationView>(R.id.translation_view)?.callback = {
            binding.root.findViewById<View>(R.id.splitting_sentence_view)?.apply { isVisible = !isVisible }
        }
    }

    /**
     * 初始化电话状态监听（只执行一次）
     * @return 已初始化或本次触发了初始化返回true，否则返回false
     */
    private fun initPhoneStateMonitorOnce(): Boolean {
        if (hasInitializedPhoneStateMonitor) {
            return true // 已经初始化过了，直接返回true表示触发过
        }

        // The flag is set only when the mode qualifies, so a call in any other mode returns false
        // and a later call can still start the monitor.
        val trackMode = viewModel.currentTrackMode
        val shouldInit = trackMode.isContinue() || trackMode.isRepeat()

        if (shouldInit) {
            hasInitializedPhoneStateMonitor = true
            initPhoneStateMonitor()
        }
        return shouldInit
    }

    /**
     * 初始化电话状态监听
     */
    private fun initPhoneStateMonitor() {
        // Ringing pauses whichever of continue or repeat reading is active. Idle resumes after
        // 1500 ms and re-reads the mode at that time, so a mode change during the call decides
        // what resumes.
        phoneMonitor = PhoneStateMonitor.getInstance()
            .setPhoneStateListener(object : PhoneStateMonitor.PhoneStateListener {
                override fun onPhoneRinging(incomingNumber: String?) {
                    // 来电响铃时，暂停当前模式
                    when {
                        viewModel.currentTrackMode.isContinue() -> {
                            controller?.pauseContinueReading()
                        }
                        viewModel.currentTrackMode.isRepeat() -> {
                            controller?.pauseRepeatReading()
                        }
                        else -> {}
                    }
                }

                override fun onPhoneIdle() {
                    // 通话结束，延迟恢复运行
                    Handler(Looper.getMainLooper()).postDelayed({
                        when {
                            viewModel.currentTrackMode.isContinue() -> {
                                controller?.resumeContinueReading()
                            }
                            viewModel.currentTrackMode.isRepeat() -> {
                                controller?.resumeRepeatReading()
                            }
                            else -> {}
                        }
                    }, 1500)
                }
            })
            .setPermissionRequestHandler(object : PhoneStateMonitor.PermissionRequestHandler {
                override fun onPermissionRequest(permissions: Array<out String>, requestCode: Int) {
                    // Runtime permission requests exist only from API 23; below that, nothing is
                    // requested from here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this@BookReaderActivity.requestPermissions(permissions, requestCode)
                    }
                }
            })
            .startMonitoring(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 委托给 PhoneStateMonitor 处理权限请求结果
        phoneMonitor?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun initOrientation() {
        // Phones are locked to sensor portrait and tablets keep their current request. The value
        // saved here is what enableOrientation restores.
        if (!isTablet(this)) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        this@BookReaderActivity.initOrientation = requestedOrientation
    }

    private fun initData() {
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init()
        // Leaving both continue and repeat modes closes the reading playback connection.
        viewModel.currentTrackModeFlow.onEach {
            if (!it.isContinue() && !it.isRepeat()) readingPlayback.close()
        }.launchIn(lifecycleScope)
        initReadingHelper(this)
        registerReaderSettingEvent(this)
        // Must come before the log and getBookData, which read initRepo.
        viewModel.initBookData(intent)
        NBLog.d(
            printerType(this),
            TAG,
            "链路节点=ReaderActivity初始化, bookId=${viewModel.initRepo.bookId}, engineType=${viewModel.initRepo.engineType}, jsonUrl=${viewModel.initRepo.jsonUrl}, pageId=${viewModel.initRepo.page_id}, pageNo=${viewModel.initRepo.page_no}"
        )
        viewModel.getBookData()
        initFlowObserver()

        // 验证应用签名
        if (!BookSignatureUtils.contrastSignature(viewModel.initRepo.bookInitializeBean?.config?.appSignatures)) {

            BookReaderFailDialog(
                this, "签名验证失败,请重试" + "\n当前签名:${BookSignatureUtils.getAppSignatureMD5()}\n当前包名:${packageName}"
            ).show()
        }

        viewModel.onBookOpened()
    }

    private fun initSkinOrService() {
        // Skin resources load asynchronously; skinResources is null until this finishes.
        lifecycleScope.launch {
            skinResources = SkinHelper.loadResources(this@BookReaderActivity)
        }

        // The lifecycle service is optional: if none is found, nothing observes the lifecycle.
        val service = AutoServiceHelper.loadFirst(IBookLifecycleService::class.java) ?: return
        lifecycle.addObserver(service.lifecycleObserver)
    }

    private fun initFlowObserver() {
        // The orientation is set before the collectors start, so the first page list is built for
        // the right layout.
        viewModel.updateOrientation(screenIsHorizontal(this))
        viewModel.bookFlow.collectBookFlow(this).launchIn(lifecycleScope)
        viewModel.bookPageListFlow.collectBookPageList(this).launchIn(lifecycleScope)
        viewModel.requirePageTurningFlow.onEach {
            // 先检查索引是否合法，再进行跳页
            val itemCount = adapter.itemCount
            // Example: with 10 items, index 10 or -1 is logged as out of range and ignored,
            // instead of being passed to setCurrentItem.
            if (it.first in 0 until itemCount) {
                // 索引合法，执行跳页
                NBLog.d(
                    printerType(this),
                    TAG,
                    "链路节点=ViewPager执行跳页, targetIndex=${it.first}, smoothScroll=${it.second}, currentIndex=${bookDataProvider.currentPageIndex}, itemCount=${adapter.itemCount}"
                )
                binding.viewpage2.setCurrentItem(it.first, it.second)
            } else {
                // 索引越界，不执行跳页操作并输出日志
                NBLog.error(
                    "翻页",
                    "翻页请求越界,targetIndex=${it.first},smoothScroll=${it.second},itemCount=${adapter.itemCount},currentIndex=${bookDataProvider.currentPageIndex},bookId=${viewModel.initRepo.bookId}"
                )
            }
        }.launchIn(lifecycleScope)
        viewModel.allowPageTurningFlow.collectAllowPageTurning(this).launchIn(lifecycleScope)

        // A null track stops the player; a track without a URL is played with an empty string.
        viewModel.currentPlayTrackFlow.onEach {
            if (it == null) {
                player.stop()
            } else {
                NBLog.d(printerType(this), TAG, "链路节点=开始播放track, trackId=${it.track_id}, trackName=${it.track_name}, url=${it.track_url}, pageId=${it.bookPage?.page_id}, pageNo=${it.bookPage?.pageNo}, trackMode=${viewModel.currentTrackMode}")
                player.playAudio(
                    it.track_url ?: "", true
                )
            }
        }.launchIn(lifecycleScope)
        viewModel.currentPlayVideoFlow.onEach {
            if (it == null) {
                player.stop()
            } else {
                NBLog.d(printerType(this), TAG, "链路节点=开始播放video, videoId=${it.video_id}, videoName=${it.video_name}, url=${it.video_url}, pageId=${it.bookPage?.page_id}, pageNo=${it.bookPage?.pageNo}, trackMode=${viewModel.currentTrackMode}, relatedTrackIds=${it.relatedTracks.map { it.track_id }}")
                player.playVideo(
                    it.video_url ?: "", true
                )
            }
        }.launchIn(lifecycleScope)
    }

    // Page transforms, logo removal, page-selection handling and swipe gating are all set up on
    // the ViewPager2 here.
    private fun initViewPage() {
        // 设置翻页动画：开启动画时书本卷页翻页，否则无动画
        val pageTransformer = if (bookDataProvider.isEnableAnimation) {
            PageCurlTransformer()
        } else {
            NoAnimationPageTransformer()
        }
        binding.viewpage2.setPageTransformer(pageTransformer)

        binding.viewpage2.adapter = adapter
        // 当前页图片加载完成后隐藏 logo
        adapter.onCurrentItemImagesLoaded = {
            hideLogoImage()
        }
        // 兜底：若仍未收到图片成功事件，3s 后强制移除 logo。
        lifecycleScope.launch {
            // Whichever of the image callback or this timeout comes first hides the logo; the
            // guard in hideLogoImage makes the second call do nothing.
            delay(3000)
            hideLogoImage()
        }
        // Keeps one page on each side of the current one built.
        binding.viewpage2.offscreenPageLimit = 1
        binding.viewpage2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Turning the page while the translation view is shown asks the view model to hide
                // the track.
                binding.root.findViewById<TranslationView>(R.id.translation_view)?.apply {
                    if (visibility == View.VISIBLE) {
                        viewModel.setHideTrack(true)
                    }
                }

                viewModel.onBookPageChange(position)
                adapter.notifyCurrentItemImagesLoadedIfReady()
                bookDataProvider.setManualTurningPage(false)

                // 检查并处理书籍未购买事件
                handlerBookNotBuyEvent()
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Dragging marks the turn as manual and idle clears it; the settling state leaves
                // the flag as it is.
                when (state) {
                    ViewPager2.SCROLL_STATE_IDLE -> {
                        bookDataProvider.setManualTurningPage(false)
                    }
                    ViewPager2.SCROLL_STATE_DRAGGING -> {
                        bookDataProvider.setManualTurningPage(true)
                    }
                }
            }
        })

        (binding.viewpage2.getChildAt(0) as? RecyclerView)?.addOnItemTouchListener(object :
            RecyclerView.OnItemTouchListener {
            private var isIntercepted = false
            private var startX = 0f

            override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                // Every event reaches the view model before the intercept decision. Once a gesture
                // is intercepted, RecyclerView sends the rest of it to the empty onTouchEvent, so
                // those later events are not forwarded.
                viewModel.bookTouchEvent(event.action)
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startX = event.x
                        isIntercepted = false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // The offset is measured from the DOWN position. Example: DOWN at x=300
                        // and MOVE at x=250 give -50; if canScroll(-50) returns false, the rest of
                        // the gesture is swallowed and the page does not move.
                        val diffX = event.x - startX
                        val advice = canScroll
                        if (advice != null && !advice.invoke(diffX)) {
                            isIntercepted = true
                        }
                    }
                }
                return isIntercepted
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
    }

    /**
     * 隐藏 logo（从 VISIBLE 过渡到 GONE），避免反复触发动画。
     */
    private fun hideLogoImage() {
        // Only a visible logo animates, so repeated calls after it is gone do nothing.
        if (binding.logoImg.visibility != View.VISIBLE) return

        // 避免多次成功回调导致重复叠加 end-action
        binding.logoImg.animate().cancel()
        binding.logoImg.animate()
            .alpha(0f)
            .setDuration(PdpSDKManager.config.animationDuration)
            .withEndAction {
                NBViewKt.gone(binding.logoImg)
                // Alpha is restored after hiding so that the logo is opaque if it is shown again.
                binding.logoImg.alpha = 1f
            }
            .start()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Order matters: store the new orientation, tell the host, mark that the page index must
        // be remapped, then rebuild the page list.
        if (ignoreOrientationChange) return
        val isHorizontal = screenIsHorizontal(this)
        viewModel.updateOrientation(isHorizontal)
        viewModel.getSDKCallback()?.onOrientationChanged(isHorizontal, viewModel.getPDPSDKBookInfo())
        bookDataProvider.setOrientationChangePageIndex(true)
        viewModel.updateBookPageList()
    }

    // Passing null removes the swipe restriction. Otherwise the lambda gets the horizontal offset
    // since DOWN and returns false to block the swipe.
    fun setCanScroll(canScroll: ((Float) -> Boolean)?) {
        this.canScroll = canScroll
    }

    fun getCanScroll(): ((Float) -> Boolean)? {
        return canScroll
    }

    // 启用or关闭 viewpager的滑动
    internal fun enableViewPagerScroll() {
        // Recite and follow-reading modes always block swiping; every other mode allows it unless
        // repeat reading is in progress.
        val enable = when (viewModel.currentTrackMode) {
            TrackMode.RECITE, TrackMode.FOLLOW_READING -> false
            else -> !repeatReadingHelper.inProcess()
        }
        binding.viewpage2.isUserInputEnabled = enable
    }

    // Runs for both outcomes. The controller is created and handed to the host before the error
    // check, so the host gets it even when loading failed.
    internal suspend fun bookReaderLoadSuccessCallback(result: RequestMagicBookResult) {
        // 延迟500ms后再回调控制器
        delay(500)
        val sdkInfo = viewModel.getPDPSDKBookInfo()
        controller = BookControllerImpl(this)
        viewModel.getSDKCallback()?.bookControllerCallback(sdkInfo, controller)
        if (result.error != null) {
            NBLog.d(
                printerType(this),
                TAG,
                "链路节点=阅读器加载失败, bookId=${viewModel.initRepo.bookId}, error=${result.error}, jsonUrl=${viewModel.initRepo.jsonUrl}, engineType=${viewModel.initRepo.engineType}"
            )

            NBLog.error(
                "阅读器加载",
                "书本数据加载异常,${result.error.message},bookId=${viewModel.initRepo.bookId},jsonUrl=${viewModel.initRepo.jsonUrl},engineType=${viewModel.initRepo.engineType}"
            )
            BookReaderFailDialog(this, "打开失败，请退出检查网络后重试").show()
            viewModel.getSDKCallback()?.onReaderLoadFail(result.error)
        } else {
            NBLog.d(
                printerType(this),
                TAG,
                "链路节点=阅读器加载完成, bookId=${viewModel.initRepo.bookId}, currentPageIndex=${bookDataProvider.currentPageIndex}, leftPageId=${sdkInfo.leftPage?.pageId}, rightPageId=${sdkInfo.rightPage?.pageId}, leftPageNo=${sdkInfo.leftPage?.pageNo}, rightPageNo=${sdkInfo.rightPage?.pageNo}"
            )
            viewModel.getSDKCallback()?.onReaderLoadSuccess(sdkInfo)
        }
    }

    fun enableOrientation() {
        // Restores the orientation saved by initOrientation, or keeps the current one if none was
        // saved.
        requestedOrientation = initOrientation ?: requestedOrientation
    }

    fun disableOrientation() {
        // 解锁完后在强行制定横竖屏
        requestedOrientation = if (viewModel.isLandscape()) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    /**
     * 处理书籍未购买事件
     * @param targetPage 是否是未购买时的跳转页,为空则取当前页反查
     */
    fun handlerBookNotBuyEvent(targetPage: BookPage? = null) {
        // 检查是否未购买
        if (!viewModel.isBuy()) {
            // The check fires when the book is not bought and the page is not an experience page.
            // Pages with a negative page_id are exempt, but a null page is not.
            val list = bookDataProvider.experiencePageIdList

            val currentPage = targetPage ?: viewModel.getCurrentBookPage()
            // 如果当前页不是体验页，则弹出购买对话框（正常页的page_Id>=0L）
            if (list.indexOf(currentPage) == -1 && (currentPage == null || currentPage.page_id >= 0L)) {
                // 如果处于连读模式,弹出购买对话框前先退出连读
                if (viewModel.currentTrackMode.isContinue()) {
                    viewModel.exitContinueReadingMode()
                }
                // Jumps to the last experience page, using the index for the current orientation,
                // or to index 0 if there are none. The jump selects a page again, and that page
                // passes the check.
                viewModel.jumpSpecificPageIndex(list.lastOrNull()?.let { if (viewModel.isLandscape()) it.horizontalPageIndex else it.verticalPageIndex } ?: 0)
                BuyBookDialog.showDialog(
                    this, viewModel.getPDPSDKBookInfo()
                )
            }
        }
    }

    fun playBookSound(name: String, loop: Int = 0) {
        // 开关开启时不播放音效
        if (!BookPreference.getSettingSwitchStatus("setting_focus", false)) {
            playSound(name, loop)
        }
    }

    // Returns the component container from the layout, typed as IComponentManager.
    fun componentContainer(): IComponentManager {
        return binding.componentContainer
    }

    fun getBindingRoot(): ViewGroup {
        return binding.root
    }

    /**
     * 获取当前加载完成的ControlInfoContainer
     */
    internal fun getCurrentControlInfoContainer(bookPage: BookPage?): ControlInfoContainer? {
        if (bookPage == null) return null
        
        val recyclerView = binding.viewpage2.getChildAt(0) as? RecyclerView ?: return null
        val currentHolder = recyclerView.findViewHolderForAdapterPosition(binding.viewpage2.currentItem)
        
        if (currentHolder is BookReaderViewHolder) {
            val pageItemViews = currentHolder.pageItemViewList ?: return null
            return pageItemViews.firstOrNull { it.controlInfoContainer.bookPageData == bookPage }?.controlInfoContainer
        }
        return null
    }

    override fun onStop() {
        // The bookmark is saved before super.onStop, on every stop and not only on exit.
        viewModel.saveBookmark()
        super.onStop()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the adapter first releases the page views before the close is reported and the
        // phone monitor stops.
        binding.viewpage2.adapter = null
        viewModel.onBookClosed()
        phoneMonitor?.stopMonitoring()
    }

    override fun initReadingHelper(activity: BookReaderActivity) {
        readingHelperDelegate.initReadingHelper(activity)
    }

    // Wraps the calls in with(soundPoolDelegate) so that the delegate's member extensions are
    // called on the same LifecycleOwner receiver.
    override fun LifecycleOwner.muteAllSound(isMute: Boolean) {
        with(soundPoolDelegate) { muteAllSound(isMute) }
    }

    override fun LifecycleOwner.playFileSound(name: String, loop: Int) {
        with(soundPoolDelegate) { playFileSound(name, loop) }
    }

    override fun LifecycleOwner.playSound(name: String, loop: Int) {
        with(soundPoolDelegate) { playSound(name, loop) }
    }

    override fun registerReaderSettingEvent(activity: BookReaderActivity) {
        readerSettingEventDelegate.registerReaderSettingEvent(activity)
    }

    override fun stopCurrent() {
        soundPoolDelegate.stopCurrent()
    }

    override fun stopWithName(name: Any) {
        soundPoolDelegate.stopWithName(name)
    }

    companion object {
        private const val TAG = "BookReaderActivity"
    }
}
