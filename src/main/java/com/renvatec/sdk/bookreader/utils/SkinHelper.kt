package com.renvatec.sdk.bookreader.utils

import android.content.res.Resources
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.nb_tools.file.NBFile
import com.renvatec.sdk.nb_tools.log.NBLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The reader's skin: a resource package (an apk holding only resources, named like this app's) for the
 * book's engine type, at <SDK dir>/skin/<engineType>.apk. Without one the app's own resources are used.
 */
object SkinHelper {

    /** Package name of the loaded skin, for looking its resources up by name */
    var skinPackageName: String? = null
        private set

    suspend fun loadResources(activity: BookReaderActivity): Resources? = withContext(Dispatchers.IO) {
        val file = File(NBFile.getSDKBaseDir(activity), "skin/${activity.viewModel.initRepo.engineType}.apk")
        if (!file.isFile) return@withContext null
        try {
            val pm = activity.packageManager
            val info = pm.getPackageArchiveInfo(file.path, 0)?.applicationInfo ?: return@withContext null
            info.sourceDir = file.path
            info.publicSourceDir = file.path
            pm.getResourcesForApplication(info).also { skinPackageName = info.packageName }
        } catch (e: Exception) {
            NBLog.error("皮肤", "皮肤包加载失败, file=$file, ${e.message}")
            null
        }
    }
}
