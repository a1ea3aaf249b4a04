/*
 * Feeds a ViewPager2 with reader pages, where each BookPage becomes a single-page or a double-page
 * item depending on its isLandscapeMode flag, and BookReaderViewHolder supplies the matching page
 * views. A full bind gives each page view its data, starts audio and video pre-downloads on the
 * holder's PageScope, and records how many image-load callbacks that position still awaits. When a
 * position's count completes and it is the active page, onCurrentItemImagesLoaded fires. While the
 * adapter lives, padding flows from BookVM re-lay out or rebind the pages, and so does regained
 * network connectivity.
 */
package com.renvatec.sdk.bookreader.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.TrackTagFlickerType
import com.renvatec.sdk.bookreader.databinding.BookReaderItemDoublePageViewBinding
import com.renvatec.sdk.bookreader.databinding.BookReaderItemSinglePageViewBinding
import com.renvatec.sdk.bookreader.provide.BookDataProvider
import com.renvatec.sdk.bookreader.viewmodel.BookVM
import com.renvatec.sdk.bookreader.widget.BookPageItemView
import com.renvatec.sdk.nb_tools.download.core.DownloadManager
import com.renvatec.sdk.nb_tools.lifecycle.PageScope
import com.renvatec.sdk.nb_tools.network.NetworkObserver
import com.renvatec.sdk.nb_tools.network.NetworkUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * 阅读器分页 Adapter：竖屏每页展示单页，横屏每页展示双页。
 *
 * 职责：
 * 1. 维护页面数据 [dataList]，并绑定到 [BookReaderViewHolder]。
 * 2. 根据 [BookVM] 中的边距状态更新分页内边距。
 * 3. 预下载每页的音频、视频资源。
 * 4. 统计每页图片的加载进度，当前页加载完成时回调 [onCurrentItemImagesLoaded]。
 */
class BookReaderAdapter(private val activity: BookReaderActivity) :
    RecyclerView.Adapter<BookReaderViewHolder>() {
    /**
     * Invoked with no arguments once every page view of the ViewPager2's current item has reported
     * its image load; see notifyCurrentItemImagesLoadedIfReady.
     */
    var onCurrentItemImagesLoaded: (() -> Unit)? = null

    /** 承载本 Adapter 的 ViewPager2，用于设置分页内边距 */
    var viewPager: ViewPager2? = null

    /**
     * Resolved on first use from the activity's ViewModel store, so it is the same BookVM instance
     * the activity obtains through viewModels.
     */
    private val viewModel: BookVM by lazy { activity.viewModels<BookVM>().value }
    private val bookDataProvider: BookDataProvider by lazy {
        BookDataProvider.getInstance(activity)
    }

    /** 统一的下载管理器，负责处理各种资源的下载 */
    private val downloadManager = DownloadManager()

    /**
     * Incremented on every full bind, and each bind captures the value, so image callbacks from an
     * earlier bind of the same position can be told apart and ignored.
     */
    private var bindGeneration = 0

    /**
     * Pending image loads for one position: expectedCount is the number of page views bound (1 in
     * portrait, 2 in landscape), and loadedCount rises once per callback of the matching
     * generation.
     */
    private data class PageLoadState(
        val generation: Int,
        val expectedCount: Int,
        var loadedCount: Int = 0
    )

    /**
     * Keyed by adapter position; an entry exists only while that position still awaits image
     * loads, so a missing entry means the loads finished or the position was never bound.
     */
    private val pageLoadStates = mutableMapOf<Int, PageLoadState>()
    /**
     * Each report of connectivity true rebinds every item, so pages are bound again once the
     * connection returns; the observer is unregistered in onDetachedFromRecyclerView.
     */
    private val networkObserver: NetworkObserver = NetworkUtil.onConnectivityChange(activity.application) {
        if (it) {
            notifyDataSetChanged()
        }
    }

    /** 列表数据源，由上层传入与更新 */
    private var dataList: List<BookPage> = ArrayList()

    fun getDataList(): List<BookPage> = dataList

    /**
     * The three collectors run on the activity's lifecycleScope, so they end when the activity is
     * destroyed. Left padding is applied directly to the ViewPager2, while top and bottom changes
     * only rebind all items.
     */
    init {
        // 监听阅读边距相关数值的变化，更新分页内边距
        activity.lifecycleScope.launch {
            viewModel.bookItemPaddingLeft
                .collect(PaddingCollector(this@BookReaderAdapter))
        }
        activity.lifecycleScope.launch {
            viewModel.bookItemPaddingTop.collect(
                ReadingPaddingCollector(this@BookReaderAdapter)
            )
        }
        activity.lifecycleScope.launch {
            viewModel.bookItemPaddingBottom.collect(
                ReadingPaddingRefreshCollector(this@BookReaderAdapter)
            )
        }

    }

    /**
     * 创建 ViewHolder。
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookReaderViewHolder {
        // viewType comes from getItemViewType: 1 inflates the two-page layout, and any other value
        // inflates the single-page layout.
        val binding: ViewBinding = if (viewType == 1) {
            BookReaderItemDoublePageViewBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        } else {
            BookReaderItemSinglePageViewBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        }
        return BookReaderViewHolder(binding)
    }

    /**
     * 根据 itemViewType 返回对应列表项类型：
     * - 2：单页；
     * - 1：双页。
     */
    override fun getItemViewType(position: Int): Int {
        return if (dataList[position].isLandscapeMode) {
            1
        } else {
            2
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * 按 payload 局部刷新指定 position 的页面，payload 为空时走完整绑定。
     *
     * @param position ViewPager 上的页码
     * @param payloads 部分刷新标记：
     *   - [PAYLOAD_UPDATE_CONTROL_INFO]：只更新控制信息浮层；
     *   - [PAYLOAD_UPDATE_TAG_FLICKER]：触发音频标记闪烁提示。
     */
    override fun onBindViewHolder(
        holder: BookReaderViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        // With no payload, the default implementation delegates to the two-argument
        // onBindViewHolder for a full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        // Only the first payload is examined; any other value matches no branch, and the holder is
        // left untouched.
        when (payloads.firstOrNull()) {
            PAYLOAD_UPDATE_TAG_FLICKER -> {
                getItemBookPageMap(holder).forEach { (itemView, bookPage) ->
                    itemView.photoView.startTrackHintFlicker(TrackTagFlickerType.CLICK)
                }
            }

            PAYLOAD_UPDATE_CONTROL_INFO -> {
                getItemBookPageMap(holder).forEach { (itemView, bookPage) ->
                    itemView.controlInfoContainer.updateView()
                }
            }
        }
    }

    override fun onBindViewHolder(
        holder: BookReaderViewHolder,
        position: Int,
    ) {
        // A fresh PageScope per bind owns the download coroutines launched below; onViewRecycled
        // cancels it.
        val pageScope = PageScope().also { holder.scope = it }
        val itemBookPageMap = getItemBookPageMap(holder)
        // Example: the third full bind so far, at position 4 in landscape, stores generation 3
        // with expectedCount 2. A later rebind of position 4 replaces that entry with a higher
        // generation.
        bindGeneration += 1
        val generation = bindGeneration
        pageLoadStates[position] = PageLoadState(
            generation = generation,
            expectedCount = itemBookPageMap.size
        )
        itemBookPageMap.forEach { (bookPageItemView, bookPage) ->
            holder.setItemViewData(bookPageItemView, bookPage) { completedBookPage ->
                onItemPageImageLoaded(position, generation)
            }
            // The image callback is registered before this null check, so a missing right-hand
            // page still goes through setItemViewData; only its downloads are skipped.
            if (bookPage == null) return@forEach
            pageScope.launch(Dispatchers.IO) {
                bookPageDownload(bookPage, this)
            }
        }
    }

    // ---- 私有方法 ----

    private fun onItemPageImageLoaded(position: Int, generation: Int) {
        // A callback returns without counting if its position already completed, if its entry was
        // cleared by setDataList, or if it comes from an older generation.
        val state = pageLoadStates[position] ?: return
        if (state.generation != generation) return
        state.loadedCount += 1
        // Continuing the example: the first callback gives 1 of 2 and the second gives 2 of 2, so
        // the entry is removed, and the callback fires only if BookVM's activePage equals 4.
        if (state.expectedCount > 0 && state.loadedCount >= state.expectedCount) {
            pageLoadStates.remove(position)
            if (viewModel.activePage.value == position) {
                notifyCurrentItemImagesLoadedIfReady()
            }
        }
    }

    private fun getItemBookPageMap(holder: BookReaderViewHolder): Map<BookPageItemView, BookPage?> {
        // Entries are keyed by the page views, and the data is looked up by the holder's
        // bindingAdapterPosition rather than by a position argument. In landscape, the left view
        // gets the page itself and the right view gets getRightPageForHorizontal, which may be
        // null.
        return if (holder.isLandscape()) {
            val (firstItem, secondItem) = holder.landscapePageItemView
            mapOf(
                firstItem to dataList[holder.bindingAdapterPosition],
                secondItem to dataList[holder.bindingAdapterPosition].getRightPageForHorizontal(),
            )
        } else {
            mapOf(
                holder.portraitPageItemView to dataList[holder.bindingAdapterPosition]
            )
        }
    }

    /**
     * 预下载页面中的音频与视频资源。
     */
    private fun bookPageDownload(bookPage: BookPage, scope: CoroutineScope) {
        // 音频资源下载
        bookPage.track_info?.forEach { audioTrack ->
            downloadResource(audioTrack.track_url, scope)
        }

        // 视频资源下载
        bookPage.video_info?.forEach { videoInfo ->
            downloadResource(videoInfo.video_url, scope)
        }
    }

    /**
     * 资源下载。
     */
    private fun downloadResource(url: String?, scope: CoroutineScope) {
        // url may be null and is passed on unchanged. Files go under the provider's bookRootDir,
        // and the work is tied to the given scope, which is the holder's PageScope.
        downloadManager.downloadResource(
            url = url,
            directory = bookDataProvider.bookRootDir,
            coroutineScope = scope,
        )
    }

    /**
     * 当前页的图片全部加载完成时，回调 [onCurrentItemImagesLoaded]。
     */
    fun notifyCurrentItemImagesLoadedIfReady() {
        // Returns silently when no ViewPager2 is attached. A missing map entry for the current
        // item means its loads have finished or it was never bound, so in either case the callback
        // fires.
        val currentItem = viewPager?.currentItem ?: return
        if (pageLoadStates.containsKey(currentItem)) return
        onCurrentItemImagesLoaded?.invoke()
    }

    /**
     * The as? cast leaves viewPager null when the parent is not a ViewPager2; padding updates and
     * notifyCurrentItemImagesLoadedIfReady then do nothing.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // ViewPager2 内部的 RecyclerView 直接挂在 ViewPager2 之下
        viewPager = recyclerView.parent as? ViewPager2
    }

    /**
     * Cancelling here ends coroutines launched on the holder's PageScope during its last full
     * bind, and clearing the field drops the reference to the cancelled scope.
     */
    override fun onViewRecycled(holder: BookReaderViewHolder) {
        super.onViewRecycled(holder)
        // 释放 ViewHolder 对应的协程作用域
        holder.scope?.cancel()
        holder.scope = null
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Ends the connectivity callback registered when the adapter was constructed.
        NetworkUtil.unregisterNetworkObserver(networkObserver)
    }

    /**
     * 更新 Adapter 的数据源，并通过 [notifyDataSetChanged] 触发列表刷新。
     */
    fun setDataList(dataList: List<BookPage>) {
        this.dataList = dataList
        // Old entries are keyed by positions in the previous list, so they are dropped before the
        // rebind creates new ones.
        pageLoadStates.clear()
        notifyDataSetChanged()
    }

    /**
     * 阅读边距变化后，刷新所有页面。
     */
    fun updateReadingPadding() {
        // No payload is passed, so every item goes through a full bind again. That increments
        // bindGeneration and restarts image counting and downloads for each bound item.
        notifyItemRangeChanged(0, itemCount)
    }

    companion object {
        /**
         * Payload values matched against the first payload in the three-argument onBindViewHolder.
         */
        const val PAYLOAD_UPDATE_TAG_FLICKER = 1001
        const val PAYLOAD_UPDATE_CONTROL_INFO = 1002
    }

    /**
     * 更新 ViewPager 左内边距的 Collector
     */
    private class PaddingCollector(private val adapter: BookReaderAdapter) :
        FlowCollector<Int> {
        override suspend fun emit(value: Int) {
            // The emitted value is ignored; the padding comes from bookItemPaddingLeftValue, and the
            // other sides are reset to 0.
            adapter.viewPager?.setPadding(adapter.viewModel.bookItemPaddingLeftValue, 0, 0, 0)
        }
    }

    /**
     * 横屏双页间距变化时刷新阅读边距的 Collector
     */
    private class ReadingPaddingCollector(private val adapter: BookReaderAdapter) :
        FlowCollector<Int> {
        /**
         * Wired to bookItemPaddingTop in init; the emitted value is ignored, and every item is
         * rebound.
         */
        override suspend fun emit(value: Int) {
            adapter.updateReadingPadding()
        }
    }

    /**
     * 页面内容左边距变化时刷新阅读边距的 Collector
     */
    private class ReadingPaddingRefreshCollector(private val adapter: BookReaderAdapter) :
        FlowCollector<Int> {
        /**
         * Wired to bookItemPaddingBottom in init; the emitted value is ignored, and every item is
         * rebound.
         */
        override suspend fun emit(value: Int) {
            adapter.updateReadingPadding()
        }
    }
}
