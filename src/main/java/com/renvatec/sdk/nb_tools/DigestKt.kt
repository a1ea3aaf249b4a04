/*
 * Hashes strings with MessageDigest and encodes bytes as lowercase hex or padded Base64. md5,
 * sha1, sha256 and sha512 pass the string's UTF-8 bytes to digest, which returns commonHex of the
 * hash. base64 passes the UTF-8 bytes to encodeBase64 with the BASE64 map. The infix Byte shr and
 * and helpers let commonHex mask bytes without explicit toInt calls.
 */
package com.renvatec.sdk.nb_tools

import java.security.MessageDigest

/**
 * @description 常用的的和摘要相关的扩展方法
 */

val BASE64_URL_SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toByteArray(Charsets.UTF_8)
val BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toByteArray(Charsets.UTF_8)
val HEX_DIGIT_CHARS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

fun String.md5() = digest("MD5")
fun String.sha1() = digest("SHA-1")
fun String.sha256() = digest("SHA-256")
fun String.sha512() = digest("SHA-512")
fun String.base64() = encodeBase64(toByteArray(Charsets.UTF_8))

fun ByteArray.toUtf8String(): String = String(this, Charsets.UTF_8)

fun ByteArray.commonHex(): String {
    val result = CharArray(size * 2)
    var c = 0
    for (b in this) {
        // Infix calls group left to right, so this is (b shr 4) and 0xf, and the mask drops the
        // sign extension: byte -85 (0xAB) gives the nibbles 10 and 11, written "ab".
        result[c++] = HEX_DIGIT_CHARS[b shr 4 and 0xf]
        result[c++] = HEX_DIGIT_CHARS[b and 0xf]
    }
    return result.concatToString()
}

infix fun Byte.shr(other: Int): Int = toInt() shr other

infix fun Byte.and(other: Int): Int = toInt() and other

private fun encodeBase64(src: ByteArray, map: ByteArray = BASE64): String {
    val size = src.size
    // Each started 3-byte group becomes 4 characters, so 4 input bytes give (4+2)/3*4 = 8.
    var destLen = (size + 2) / 3 * 4
    val dest = ByteArray(destLen)
    val tripletCount = size / 3
    var sIndex = 0
    var dIndex = 0
    for (i in 0 until tripletCount) {
        val sb0 = src[sIndex++].toInt()
        val sb1 = src[sIndex++].toInt()
        val sb2 = src[sIndex++].toInt()
        dest[dIndex++] = map[sb0 and 0xFF shr 2]
        dest[dIndex++] = map[sb0 and 0x3 shl 4 or (sb1 and 0xFF shr 4)]
        dest[dIndex++] = map[sb1 and 0xF shl 2 or (sb2 and 0xFF shr 6)]
        dest[dIndex++] = map[sb2 and 0x3F]
    }
    // One leftover byte gives two characters plus "==", two leftover bytes give three characters
    // plus "=", and zero leftover bytes need no padding.
    val triple = size % 3
    when (triple) {
        2 -> {
            val sb0 = src[sIndex++].toInt()
            val sb1 = src[sIndex].toInt()
            dest[dIndex++] = map[sb0 and 0xFF shr 2]
            dest[dIndex++] = map[sb0 and 0x3 shl 4 or (sb1 and 0xFF shr 4)]
            dest[dIndex++] = map[sb1 and 0xF shl 2]
            dest[dIndex] = '='.toByte()
        }

        1 -> {
            val sb0 = src[sIndex].toInt()
            dest[dIndex++] = map[sb0 and 0xFF shr 2]
            dest[dIndex++] = map[sb0 and 0x3 shl 4]
            dest[dIndex++] = '='.toByte()
            dest[dIndex] = '='.toByte()
        }

        else -> {}
    }
    return String(dest)
}

// 摘要算法
private fun String.digest(algorithm: String): String {
    val mDigest = MessageDigest.getInstance(algorithm)
    val input = toByteArray()
    mDigest.update(input, 0, input.size)
    return mDigest.digest().commonHex()
}
