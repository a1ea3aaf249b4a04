/*
 * Carries book, page and access fields decoded from JSON by a Moshi adapter that is generated
 * because of @JsonClass. Keys spelled differently from the property, mostly snake_case, are bound
 * through @Json names, and the others are matched by the property name as written. Every property
 * has a default, so when a key is absent the generated adapter leaves that default in place. @Keep
 * stops shrinking tools from removing or renaming the class and its properties.
 */
package com.renvatec.sdk.data

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * isBuy is declared in the class body, so unlike the constructor properties it takes no part in
 * equals, hashCode, copy, toString or the componentN functions. start_page_id and end_page_id
 * default to -1, while open_page_id defaults to 0.
 */
@Keep
@JsonClass(generateAdapter = true)
data class EngineInfo(
    @Keep
    var jsonurl: String? = "",

    @Keep
    var timestamp: String? = "",

    @Keep
    var varidtime: String? = null,
    @Keep
    var isNoBrowsePaidPage: Boolean = false,
    @Keep
    var downloadurl: String? = null,

    @Keep
    @Json(name = "publish_bookid")
    var publishBookid: String? = null,
    @Keep
    @Json(name = "book_id")
    var bookId: String? = "",
    @Keep
    var catalogueurl: String? = null,
    @Keep
    @Json(name = "is_clickread")
    var isClickread: Boolean = false,
    @Keep
    @Json(name = "engine_type")
    var engineType: String? = "",

    @Keep
    @Json(name = "detailurl")
    var detailUrl: String? = null,

    @Keep
    @Json(name = "is_openbook")
    var isOpenBook: Boolean = false,

    @Keep
    var category_lesson: String? = null,

    @Keep
    var item_title: String? = null,

    @Keep
    var order_state: Int = 0,

    @Keep
    var is_exp: Boolean = false,

    @Keep
    var show_star: Boolean = false,

    @Keep
    var is_free: Boolean = false,

    @Keep
    var is_login: Boolean = false,

    @Keep
    var open_page_id: Int? = 0,

    @Keep
    var open_page_no: Int? = null,

    @Keep
    var start_page_id: Int? = -1,

    @Keep
    var end_page_id: Int? = -1,

    @Keep
    var parent_bookid: String? = "",

    @Keep
    var hide_extension_page: Boolean = false,

    @Keep
    var need_report_history: Boolean = false,

    @Keep
    var help_video: HelpVideo? = null,

    ) {
    // Exposed to Java as isBuy() / setBuy(boolean)
    @Keep
    @Json(name = "is_buy")
    var isBuy = false
}
