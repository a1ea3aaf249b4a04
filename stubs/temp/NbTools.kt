// TEMP placeholders of nb_tools types (their real versions come with "Merge nb"); removed at that merge.
@file:Suppress("unused")

package com.renvatec.sdk.nb_tools

import android.app.Application
import java.util.ServiceLoader
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okio.ByteString.Companion.toByteString

object EncipherUtils {
    private fun cipher(mode: Int): Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(mode, SecretKeySpec("pdpSdkAuthKey#16".toByteArray(), "AES"), IvParameterSpec("pdpSdkAuthIv#016".toByteArray()))
    }
    fun encrypt(content: String): String? = cipher(Cipher.ENCRYPT_MODE).doFinal(content.toByteArray()).toByteString().base64()
    fun decryptRjData(data: ByteArray?): String? = data?.let { String(cipher(Cipher.DECRYPT_MODE).doFinal(it)) }
}

object DateUtil {
    fun formatCurrentTime(pattern: String): String = java.text.SimpleDateFormat(pattern).format(java.util.Date())
}

object AutoServiceHelper {
    fun <S> loadAll(service: Class<S>): List<S> = ServiceLoader.load(service, service.classLoader).toList()
    fun <S> loadFirst(service: Class<S>): S? = loadAll(service).firstOrNull()
    fun <S> loadFirstSingleton(service: Class<S>): S? = loadFirst(service)
}

object ToolsCore {
    lateinit var app: Application
    fun init(app: Application) { this.app = app }
}

fun String.getLastPath(): String = substringBefore('?').substringAfterLast('/')
