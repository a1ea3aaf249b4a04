/*
 * Gives the SDK's base directory and creates it on each call if missing.
 */
package com.renvatec.sdk.nb_tools.file

import android.content.Context
import java.io.File

object NBFile {
    /** SDK 的文件根目录（外部私有目录，不可用时为内部目录） */
    fun getSDKBaseDir(context: Context): File =
        File(context.getExternalFilesDir(null) ?: context.filesDir, "pdpSDK").apply { mkdirs() }
}
