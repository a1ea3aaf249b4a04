// TEMP placeholders of nb_tools types (their real versions come with "Merge nb"); removed at that merge.
@file:Suppress("unused")

package com.renvatec.sdk.nb_tools.file

import android.content.Context
import java.io.File

object NBFile {
    fun getSDKBaseDir(context: Context): File = File(context.getExternalFilesDir(null) ?: context.filesDir, "pdpSDK").apply { mkdirs() }
}
