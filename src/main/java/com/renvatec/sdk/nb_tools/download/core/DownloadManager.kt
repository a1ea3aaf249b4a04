/*
 * Downloads files to a directory at most once at a time per url, on the IO dispatcher of the
 * caller's scope. Each file is written to a temp file and then renamed, so the target exists only
 * when complete. A url is added to a shared set before launch and removed when the job ends, which
 * lets a later call retry.
 */
package com.renvatec.sdk.nb_tools.download.core

import com.renvatec.sdk.nb_tools.getLastPath
import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.nb_tools.network.Network
import java.io.File
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.Request

/**
 * 资源下载：把 url 的文件存到目录中（文件名取 url 最后一段），已存在或正在下载的不再下载。
 */
class DownloadManager {

    /**
     * Synchronized, since calls and job endings can come from different threads.
     */
    private val running: MutableSet<String> = Collections.synchronizedSet(HashSet())

    fun downloadResource(url: String?, directory: File, coroutineScope: CoroutineScope): Job? {
        if (url.isNullOrBlank()) return null
        val target = File(directory, url.getLastPath())
        // Checked after the exists test. add returns false when the url is already running, so a
        // duplicate returns null.
        if (target.exists() || !running.add(url)) return null
        return coroutineScope.launch(Dispatchers.IO) {
            val temp = File(directory, "${target.name}.tmp")
            try {
                directory.mkdirs()
                Network.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        NBLog.d(TAG, "download $url failed: ${response.code()}")
                        // Leaves without writing. finally still frees the url.
                        return@use
                    }
                    temp.outputStream().use { out -> body.byteStream().copyTo(out) }
                    // The target appears only once the whole body is copied.
                    temp.renameTo(target)
                }
            } catch (e: Exception) {
                NBLog.d(TAG, "download $url failed: ${e.message}")
            } finally {
                // After a successful rename the temp file is gone, so this removes only a leftover
                // partial file.
                temp.delete()
                // Frees the url after success or failure, so a later call can start again.
                running.remove(url)
            }
        }
    }

    private companion object {
        const val TAG = "DownloadManager"
    }
}
