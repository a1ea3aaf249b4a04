package com.renvatec.sdk.bookreader.utils

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import com.renvatec.sdk.init.manager.PdpSDKManager
import java.security.MessageDigest

/**
 * The app-signature check: the running app's signing certificate against the list the authorisation
 * server allows for the book.
 */
object BookSignatureUtils {

    /**
     * True when the server names no signatures, or when the app's certificate MD5 is one of them
     * (hex, upper or lower case, with or without colons).
     */
    fun contrastSignature(appSignatures: List<String>?): Boolean {
        if (appSignatures.isNullOrEmpty()) return true
        val md5 = getAppSignatureMD5()
        if (md5.isEmpty()) return false
        return appSignatures.any { it.replace(":", "").equals(md5, ignoreCase = true) }
    }

    /**
     * MD5 of the app's signing certificate as upper-case hex, or "" when the app has none.
     */
    fun getAppSignatureMD5(): String {
        val signature = appSignatures().firstOrNull() ?: return ""
        return MessageDigest.getInstance("MD5").digest(signature.toByteArray())
            .joinToString("") { "%02X".format(it) }
    }

    @Suppress("DEPRECATION")
    private fun appSignatures(): Array<Signature> {
        val context = PdpSDKManager.application
        val pm = context.packageManager
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo?.apkContentsSigners
            } else {
                pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
            } ?: emptyArray()
        } catch (e: PackageManager.NameNotFoundException) {
            emptyArray()
        }
    }
}
