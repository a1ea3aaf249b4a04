/*
 * Describes one downloadable resource: its source, local path, size and status.
 */
package com.renvatec.sdk.bookreader.download

data class ResourceTask(
    val url: String = "",
    val path: String,
    val fileSize: Long = 0,
    var status: DownloadStatus = DownloadStatus.PENDING,
)
