/*
 * Downloads a whole book into its own directory on Dispatchers.IO. The first run fetches and
 * parses the book JSON into a list of resource tasks, then fetches each task in turn and marks it
 * FINISHED. The list stays on this object across runs, so a resumed run skips finished files and
 * does not fetch the JSON again. Pause and cancel both cancel the running job and report
 * onDownloadError with a CancellationException. Every file is first written to a ".tmp" file
 * beside it and renamed only once it is complete.
 */
package com.renvatec.sdk.bookreader.download

import android.content.Context
import com.renvatec.sdk.bookreader.data.MagicBook
import com.renvatec.sdk.callback.DownloadCallback
import com.renvatec.sdk.nb_tools.file.NBFile
import com.renvatec.sdk.nb_tools.getLastPath
import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.nb_tools.moshi.NBMoshi
import com.renvatec.sdk.nb_tools.network.Network
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import okhttp3.Request

/**
 * 整本书下载：书本 JSON（url）与其中的页面图片、音频、视频，存到书本目录（文件名取 url 最后一段）。
 * 暂停或取消时以 onDownloadError（CancellationException）结束；继续时已完成的文件不再下载。
 */
class BookDownload(
    private val context: Context,
    private val url: String,
    val bookId: String,
    private val mCoroutineScope: CoroutineScope,
    private val downloadCallback: DownloadCallback,
) {
    /**
     * For example, bookId 123 resolves to "book/123" under the SDK base directory.
     */
    private val bookDir: File by lazy { File(NBFile.getSDKBaseDir(context), "book/$bookId") }

    /**
     * Null until loadTasks succeeds. If fetching or parsing the JSON throws, this stays null and
     * the next run starts with the JSON again.
     */
    private var tasks: List<ResourceTask>? = null

    /**
     * The latest launched job; stop acts on it only while it is active.
     */
    private var job: Job? = null

    fun startDownload() {
        run()
    }

    fun resumeDownload() {
        run()
    }

    fun pauseDownload() {
        stop("暂停下载")
    }

    fun cancelDownload() {
        stop("取消下载")
    }

    private fun run() {
        // Reported before the work starts, so the manager counts this download at once.
        downloadCallback.onDownloadStart(bookId)
        job = mCoroutineScope.launch(Dispatchers.IO) {
            try {
                val list = tasks ?: loadTasks().also { tasks = it }
                // Tasks that are PENDING, DOWNLOADING or FAILED are all tried again; only FINISHED
                // ones are skipped.
                list.filter { it.status != DownloadStatus.FINISHED }.forEach { task ->
                    ensureActive()
                    task.status = DownloadStatus.DOWNLOADING
                    fetch(task.url, File(task.path))
                    task.status = DownloadStatus.FINISHED
                }
                downloadCallback.onDownloadFinish(bookId, bookDir.path)
            } catch (e: CancellationException) {
                // pause or cancel: already reported by stop()
            } catch (e: Exception) {
                NBLog.d(TAG, "download $bookId failed: $e")
                // Only the file in flight is marked FAILED; the others keep their status for the
                // next run.
                tasks?.forEach { if (it.status == DownloadStatus.DOWNLOADING) it.status = DownloadStatus.FAILED }
                downloadCallback.onDownloadError(bookId, e)
            }
        }
    }

    private fun stop(reason: String) {
        // Returns when there is no job or it has already ended, so a finished or failed download
        // gets no extra error.
        val running = job?.takeIf { it.isActive } ?: return
        running.cancel()
        downloadCallback.onDownloadError(bookId, CancellationException(reason))
    }

    /**
     * 取书本 JSON，存入书本目录，并列出其中引用的资源
     */
    private fun loadTasks(): List<ResourceTask> {
        // The JSON is named after the last path segment of url, or "book.json" when that segment
        // is empty.
        val json = File(bookDir, url.getLastPath().ifEmpty { "book.json" })
        fetch(url, json)
        val book = NBMoshi.moshi.adapter(MagicBook::class.java).fromJson(json.readText())
            ?: throw IOException("书本数据为空,bookId=$bookId")
        val pages = book.bookpage.orEmpty()
        // The resources are page images, track audio, video, and the whole-book audio, in that
        // order.
        val urls = pages.map { it.page_url } +
                pages.flatMap { page -> page.track_info.orEmpty().map { it.track_url } } +
                pages.flatMap { page -> page.video_info.orEmpty().map { it.video_url } } +
                book.bookAudio.map { it.mp3url }
        // Null, blank and repeated urls are dropped; each file is named after the last path
        // segment of its url.
        return urls.filterNotNull().filter { it.isNotBlank() }.distinct()
            .map { ResourceTask(url = it, path = File(bookDir, it.getLastPath()).path) }
    }

    private fun fetch(url: String, target: File) {
        target.parentFile?.mkdirs()
        // A partial download is only ever seen under the ".tmp" name, never under the target name.
        val temp = File(target.path + ".tmp")
        Network.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body()
            if (!response.isSuccessful || body == null) throw IOException("下载失败,code=${response.code()},url=$url")
            temp.outputStream().use { out -> body.byteStream().copyTo(out) }
        }
        if (!temp.renameTo(target)) throw IOException("保存失败,$target")
    }

    private companion object {
        const val TAG = "BookDownload"
    }
}

/**
 * 资源下载状态
 */
enum class DownloadStatus {
    PENDING,
    DOWNLOADING,
    FINISHED,
    FAILED
}
