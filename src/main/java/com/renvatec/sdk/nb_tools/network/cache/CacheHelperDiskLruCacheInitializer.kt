/*
 * Opens the cache behind CacheHelper's lazy property. It returns null when no path is available;
 * otherwise it opens a pdpNetworkCache folder under that path, with one value per entry to match
 * index 0 and a cap of MAX_SIZE.
 */
package com.renvatec.sdk.nb_tools.network.cache

import com.renvatec.sdk.nb_tools.ToolsCore
import com.renvatec.sdk.nb_tools.lruCache.DiskLruCache
import com.renvatec.sdk.nb_tools.toInt
import java.io.File

internal class CacheHelperDiskLruCacheInitializer(private val helper: CacheHelper) : () -> DiskLruCache? {
    override fun invoke(): DiskLruCache? {
        // 获取缓存路径
        val cachePath: String = helper.getDiskCachePath(helper.app) ?: return null
        if (cachePath.isEmpty()) return null
        // 打开缓存
        return DiskLruCache.open(
            File("$cachePath${File.separator}pdpNetworkCache"),
            ToolsCore.versionCode.toInt(0),
            1,
            CacheHelper.MAX_SIZE
        )
    }
}
