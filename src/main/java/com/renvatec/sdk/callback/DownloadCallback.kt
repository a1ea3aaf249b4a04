/*
 * Listener for one whole book's download, each notification keyed by bookId.
 */
package com.renvatec.sdk.callback

/**
 * 整本书下载的进度（BookDownloadManager.downloadBook）
 */
interface DownloadCallback {
    fun onDownloadStart(bookId: String)

    /** [path] 为书本文件所在目录 */
    fun onDownloadFinish(bookId: String, path: String)

    fun onDownloadError(bookId: String, throwable: Throwable)
}
