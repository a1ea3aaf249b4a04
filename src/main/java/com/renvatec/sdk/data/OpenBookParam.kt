/*
 * Options for opening a book. Only bookId is required, and every other field stays null unless the
 * caller sets it.
 */
package com.renvatec.sdk.data

import org.json.JSONObject

/**
 * 打开书本的参数；jsonUrl 不为空时不鉴权，直接打开该书本 JSON
 */
class OpenBookParam(val bookId: String) {
    var userId: String? = null
    var productType: String? = null
    var pageId: String? = null
    var pageNo: String? = null
    var engineType: String? = null
    var jsonUrl: String? = null

    /** 宿主附加信息，如购买签名 buy_sign */
    var pepExtraInfo: JSONObject? = null
}
