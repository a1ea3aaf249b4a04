package com.valletix.xs_evaluatekit.util

/**
 * 评测内核 app key 与 secret 的解密
 */
object EncipherUtils {
    /**
     * The key and secret the kit holds are placeholders, and the decoder for the real ones is not
     * part of this project, so nothing is decoded here: the engine's init fails on this and reports
     * it through its init callback.
     */
    fun decrypt(cipher: String): String {
        throw UnsupportedOperationException("评测内核密钥无法解密")
    }
}
