/*
 * AES encryption and decryption for the auth protocol, using fixed key and IV strings taken as
 * UTF-8 bytes.
 */
package com.renvatec.sdk.nb_tools

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okio.ByteString.Companion.toByteString

/**
 * 鉴权协议的加解密：AES/CBC/PKCS5Padding，16 字节密钥与向量。
 * encrypt 输出 Base64（不换行）；decryptRjData 输入已 Base64 解码的密文。
 */
object EncipherUtils {
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val KEY = "pdpSdkAuthKey#16"
    private const val IV = "pdpSdkAuthIv#016"

    /**
     * A new Cipher is built on each call, because a Cipher instance holds state and cannot be
     * shared between threads.
     */
    private fun cipher(mode: Int): Cipher = Cipher.getInstance(TRANSFORMATION).apply {
        init(mode, SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"), IvParameterSpec(IV.toByteArray(Charsets.UTF_8)))
    }

    /**
     * Any failure is printed and returns null.
     */
    fun encrypt(content: String): String? = try {
        // Okio's base64 uses the standard alphabet with padding.
        cipher(Cipher.ENCRYPT_MODE).doFinal(content.toByteArray(Charsets.UTF_8)).toByteString().base64()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    fun decryptRjData(data: ByteArray?): String? {
        // Null input returns null without touching the cipher.
        data ?: return null
        return try {
            // Wrong key, bad padding or truncated data throw, and end up as null.
            String(cipher(Cipher.DECRYPT_MODE).doFinal(data), Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
