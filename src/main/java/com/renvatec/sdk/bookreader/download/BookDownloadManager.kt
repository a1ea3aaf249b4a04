/*
 * Queues book downloads behind one shared manager and caps how many run at once. downloadBook adds
 * a task to the queue, reusing a paused one if it exists, and patchDownload takes the next task
 * while the active count is under the limit. Each task's callback is wrapped so that start events
 * raise the count, while finish and error events lower it, drop the task from the active map and
 * pull the next queued task. Pausing moves an active task into the pending map, and cancelling
 * removes it from all three collections.
 */
package com.renvatec.sdk.bookreader.download

import com.renvatec.sdk.callback.DownloadCallback
import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.nb_tools.download.utils.SafeAtomicInteger
import kotlinx.coroutines.GlobalScope
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

class BookDownloadManager {

    private val downloadQueue = ConcurrentLinkedQueue<BookDownload>()

    /**
     * Goes up on each onDownloadStart event rather than when a task is dequeued, and goes down on
     * each finish or error event.
     */
    private val currentActiveRequests = SafeAtomicInteger(0)

    private val activeTaskMap = ConcurrentHashMap<String, BookDownload>()

    /**
     * Holds paused tasks by book id so that a later downloadBook resumes the same object instead
     * of building a new one.
     */
    private val pendingTaskMap = ConcurrentHashMap<String, BookDownload>()

    /**
     * With the default of 1, downloads run one at a time.
     */
    private var maxConcurrentRequests = 1

    companion object {
        @Volatile
        private var instance: BookDownloadManager? = null
        fun getInstance(): BookDownloadManager {
            return instance ?: synchronized(this) {
                instance ?: BookDownloadManager().also { instance = it }
            }
        }
    }

    fun downloadBook(bookId: String, url: String, callback: DownloadCallback) {
        // A book that is already running is ignored.
        if (activeTaskMap.containsKey(bookId)) {
            return
        }
        // Drops any earlier queue entry so that the book appears only once in the queue.
        downloadQueue.removeAll { it.bookId == bookId }
        val bookDownload = if (pendingTaskMap.containsKey(bookId)) {
            pendingTaskMap[bookId]!!
        } else {
            BookDownload(
                context = PdpSDKManager.application,
                url = url,
                bookId = bookId,
                mCoroutineScope = GlobalScope,
                downloadCallback = callbackProxy(bookId, callback)
            )

        }

        downloadQueue.add(bookDownload)
        // Takes at most one task per call, and later tasks are pulled as earlier ones finish or
        // fail.
        patchDownload()
    }

    private fun patchDownload() {
        if (currentActiveRequests.get() < maxConcurrentRequests) {
            val next = downloadQueue.poll()
            next?.let {
                activeTaskMap[next.bookId] = it
                // A task paused earlier continues through resumeDownload rather than starting
                // over.
                if (pendingTaskMap.containsKey(next.bookId)) {
                    pendingTaskMap.remove(next.bookId)
                    it.resumeDownload()
                } else {
                    it.startDownload()
                }
            }
        }
    }

    fun pauseDownload(bookId: String) {
        downloadQueue.removeAll { it.bookId == bookId }
        val active = activeTaskMap[bookId]
        active?.let {
            // Stored before pausing so that downloadBook can find and resume the task.
            pendingTaskMap[bookId] = it
            it.pauseDownload()
        }
        activeTaskMap.remove(bookId)
    }

    fun cancelDownload(bookId: String) {
        downloadQueue.removeAll { it.bookId == bookId }
        pendingTaskMap.remove(bookId)
        val active = activeTaskMap[bookId]
        active?.cancelDownload()
        activeTaskMap.remove(bookId)
    }

    fun cancelAllDownload() {
        downloadQueue.clear()
        pendingTaskMap.clear()
        activeTaskMap.values.forEach {
            it.cancelDownload()
        }
        activeTaskMap.clear()
        // Running tasks will send no further events to lower the count, so it is reset here.
        currentActiveRequests.set(0)
    }

    // Wraps the caller's callback weakly and keeps the active request count in step with download events.
    private fun callbackProxy(bookId: String, target: DownloadCallback): DownloadCallback {
        val weakObj = WeakReference(target)
        return Proxy.newProxyInstance(
            target.javaClass.classLoader,
            arrayOf(DownloadCallback::class.java),
            { _, method, args ->
                // The count and the queue move on even when the caller's callback is gone.
                val wrappedTarget = weakObj.get()
                when (method.name) {
                    "onDownloadStart" -> {
                        currentActiveRequests.incrementAndGet()
                    }

                    "onDownloadFinish",
                    "onDownloadError" -> {
                        activeTaskMap.remove(bookId)
                        currentActiveRequests.decrementAndGet()
                        patchDownload()
                    }
                }
                // The caller's method runs only while its callback is still reachable; otherwise
                // the proxy returns null.
                return@newProxyInstance wrappedTarget?.let { method.invoke(it, *args ?: emptyArray()) }
            }) as DownloadCallback

    }

    fun setMaxDownloadNumber(maxDownload: Int) {
        // Checked only in later patchDownload calls, so lowering the limit does not stop tasks
        // that are already running.
        maxConcurrentRequests = maxDownload
    }

}
