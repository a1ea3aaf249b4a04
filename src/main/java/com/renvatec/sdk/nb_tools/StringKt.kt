/*
 * String and number helpers: two-digit zero padding, a CRC32 tag over UTF-8 bytes, last-path
 * extraction, lenient integer parsing and OkHttp URL parsing.
 */
package com.renvatec.sdk.nb_tools

import java.util.Locale
import java.util.zip.CRC32

import okhttp3.HttpUrl

/**
 * 设置00类
 */
fun Int.addZeroPrefix(): String = String.format(Locale.getDefault(), "%02d", this)

/**
 * 通过url，获取CRC32
 */
private fun crc32(url: String): Long {
    val bytes = url.toByteArray(Charsets.UTF_8)
    val crc = CRC32()
    crc.reset()
    crc.update(bytes, 0, bytes.size)
    // The value is the unsigned 32-bit checksum held in a Long, so the tag is never negative.
    return crc.value
}

/**
 * 获取用于标识的tag
 */
fun String.getUniqueTag(): String = crc32(this).toString()

/**
 * 当[String]的length为零时运行[defaultValue]
 */
fun String.ifEmpty(defaultValue: () -> String): String = if (isEmpty()) defaultValue() else this

/**
 * 获取最后的路径
 */
fun String.getLastPath(): String = substringBefore('?').substringAfterLast('/')

/**
 * 安全转换成数字
 */
fun String.safeToInt(): Int = trim().let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() ?: 0 }

fun String.toHttpUrlOrNull(): HttpUrl? = HttpUrl.parse(this)
