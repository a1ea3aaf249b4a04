/*
 * Builds the JSON request body for authentication, either plain or with the whole JSON encrypted
 * and wrapped.
 */
package com.renvatec.sdk.componentui.util

import com.renvatec.sdk.nb_tools.EncipherUtils
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * 鉴权请求体：{"book_id","user_id"}；encrypt 时整段以 EncipherUtils 加密后放在 {"data": ...} 中
 */
object PepAuthUtils {

    fun bodyEncrypt(bookId: String, userId: String?, encrypt: Boolean): RequestBody {
        // A null userId is sent as an empty string.
        val content = JSONObject().put("book_id", bookId).put("user_id", userId.orEmpty()).toString()
        // If encrypt returns null, org.json's put with a null value leaves no data key, and the
        // body becomes {}.
        val body = if (encrypt) JSONObject().put("data", EncipherUtils.encrypt(content)).toString() else content
        // The charset in the media type is the one OkHttp uses to encode the string.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)
    }
}
