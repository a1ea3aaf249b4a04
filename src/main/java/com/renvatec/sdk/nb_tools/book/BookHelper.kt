/*
 * Downloads a book JSON with OkHttp and reports the result through a callback.
 */
package com.renvatec.sdk.nb_tools.book

import com.renvatec.sdk.nb_tools.network.Network
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * 下载书本 JSON
 */
class BookHelper(private val jsonUrl: String, private val bookId: String) {

    interface JsonCallback {
        fun onSuccess(json: String)
        fun onFailure(reason: String)
    }

    /** 异步请求 [jsonUrl]，结果在网络线程回调 */
    fun getBookByUrl(callback: JsonCallback) {
        // An invalid url makes the builder throw, and the failure is reported right away on the
        // caller's thread.
        val request = try {
            Request.Builder().url(jsonUrl).build()
        } catch (e: IllegalArgumentException) {
            callback.onFailure("书本地址错误,bookId=$bookId,url=$jsonUrl")
            return
        }
        // enqueue returns at once. Both callbacks run on an OkHttp thread, not the main thread.
        Network.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure("书本数据请求失败,bookId=$bookId,${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response, which frees the connection.
                response.use {
                    val body = it.body()?.string()
                    // A non-2xx status or a null body reports failure with the status code.
                    if (it.isSuccessful && body != null) callback.onSuccess(body)
                    else callback.onFailure("书本数据请求失败,bookId=$bookId,code=${it.code()}")
                }
            }
        })
    }
}
