/*
 * Moshi models for the decrypted book list, a list of books each with an id, name and lesson
 * category, every field nullable with a null default.
 */
package com.renvatec.pepsdk.data

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

/**
 * 人教全部书本列表（book_list 接口 data 字段解密后的 JSON）
 */
@Keep
@JsonClass(generateAdapter = true)
data class PepAllBookData(
    var books: List<PepBook>? = null
)

@Keep
@JsonClass(generateAdapter = true)
data class PepBook(
    var book_id: String? = null,
    var book_name: String? = null,
    var category_lesson: String? = null
)
