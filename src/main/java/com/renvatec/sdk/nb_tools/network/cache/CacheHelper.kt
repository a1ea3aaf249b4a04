/*
 * Keeps response text on disk under url.md5(), in a DiskLruCache opened lazily on first use from
 * the path getDiskCachePath picks. Set app before the first read, write or clear. When opening
 * gives null, those calls do nothing and reads return null.
 */
package com.renvatec.sdk.nb_tools.network.cache

import android.app.Application
import android.content.Context
import android.os.Environment
import com.renvatec.sdk.nb_tools.md5
import com.renvatec.sdk.nb_tools.lruCache.DiskLruCache
import java.io.BufferedOutputStream

class CacheHelper {

    lateinit var app: Application

    /**
     * 缓存40M
     */
    companion object {
        /**
         * 41,943,040 bytes (40 × 1024 × 1024).
         */
        internal const val MAX_SIZE = 40 * 1024 * 1024L
    }

    private val diskLruCache: DiskLruCache? by lazy(CacheHelperDiskLruCacheInitializer(this))

    fun getCacheData(url: String): String? = diskLruCache?.let { cache ->
        cache[url.md5()]?.use { snapshot ->
            if (snapshot.getInputStream(0).available() > 0) {
                snapshot.getInputStream(0).readBytes().toString(Charsets.UTF_8)
            } else {
                null
            }
        }
    }

    fun saveCacheData(url: String, data: ByteArray) {
        diskLruCache?.let { cache ->
            val editor = cache.edit(url.md5()) ?: return@let
            val bos = BufferedOutputStream(editor.newOutputStream(0))
            // Closing the stream before commit flushes the buffered bytes into the entry.
            bos.use {
                it.write(data)
            }
            editor.commit()
        }
    }

    /**
     * 缓存目录路径
     */
    internal fun getDiskCachePath(context: Context): String? {
        val cachePath =
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
                // External storage is used when it is mounted or not removable; a null
                // externalCacheDir makes the result null.
                context.externalCacheDir?.absolutePath
            } else {
                context.cacheDir.absolutePath
            }
        return cachePath
    }

    fun clear(url: String) {
        diskLruCache?.remove(url.md5())
    }
}
