/*
 * Fetches book authorization and the full book list from the PEP third-party service. auth either
 * builds a purchased BookInitialize locally when the parameter carries a jsonUrl, or posts an
 * encrypted body, checks errcode, Base64-decodes and decrypts the "data" field and parses it with
 * Moshi. It then forces the engine type and settles the purchase flag. Failures in auth come back
 * as an AuthResult with null data, a nonzero code and a Throwable. getAllBookList reads the same
 * response shape and returns null on failure.
 */
package com.renvatec.pepsdk.repository

import com.renvatec.pepsdk.api.PepAuthApiService
import com.renvatec.pepsdk.data.PepAllBookData
import com.renvatec.pepsdk.data.PepHost
import com.renvatec.sdk.componentui.util.PepAuthUtils
import com.renvatec.sdk.data.AuthResult
import com.renvatec.sdk.data.BookInitialize
import com.renvatec.sdk.data.EngineInfo
import com.renvatec.sdk.data.OpenBookParam
import com.renvatec.sdk.data.PdpSdkUtils
import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.nb_tools.EncipherUtils
import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.nb_tools.log.data.PrinterType
import com.renvatec.sdk.nb_tools.moshi.NBMoshi
import com.renvatec.sdk.nb_tools.moshi.TypeReference
import com.renvatec.sdk.nb_tools.network.cache.CacheWithRequestFailure
import okio.ByteString.Companion.decodeBase64
import org.json.JSONObject

class PepAuthRepository {
    private val TAG = "PepAuthRepository"

    /**
     * Resolved on first use, so PepAuthApiService.instance is not touched until a request is made.
     */
    private val service: PepAuthApiService by lazy { PepAuthApiService.instance }

    suspend fun auth(param: OpenBookParam): AuthResult {
        val tag = "鉴权"
        // The "_v3" suffix is chosen by PdpSdkUtils.isPep(): true gives
        // ".../thirdPartyService/book_init_v3.json", false gives ".../book_init.json".
        val url = "${PepHost.host}/thirdPartyService/book_init${if (PdpSdkUtils.isPep()) "_v3" else ""}.json"
        try {
            NBLog.d(PrinterType.PDP_RJ, TAG, "链路节点=鉴权开始, bookId=${param.bookId}, productType=${param.productType}, jsonUrl=${param.jsonUrl}, pageId=${param.pageId}, pageNo=${param.pageNo}, engineType=${param.engineType}, userId=${param.userId}, pepExtraInfo=${param.pepExtraInfo}")
            val jsonUrl = param.jsonUrl
            // A non-empty jsonUrl skips the network entirely: the result is marked bought with
            // order_state 1 and the current time, and returned with code 0.
            if (!jsonUrl.isNullOrEmpty()) {
                val bookInfo = BookInitialize().apply {
                    engine_info = EngineInfo(
                        jsonurl = param.jsonUrl!!,
                        bookId = param.bookId
                    ).apply {
                        isBuy = true
                        order_state = 1
                        timestamp = System.currentTimeMillis().toString()
                        engineType = "engine_sdk_renjiao"
                    }
                }
                NBLog.d(PrinterType.PDP_RJ, TAG, "链路节点=鉴权跳过接口, 使用jsonUrl直接打开, authData=${bookInfo}")
                return AuthResult(bookInfo, 0, null)
            }
            val body = PepAuthUtils.bodyEncrypt(
                param.bookId,
                PdpSDKManager.config.getUserId(param.bookId),
                true
            )
            // The cache key is the bookId followed directly by the config's user id, e.g. bookId
            // "12" and user "u7" give "12u7".
            val response = service.auth(
                url,
                body,
                CacheWithRequestFailure("${param.bookId}${PdpSDKManager.config.getUserId(param.bookId)}")
            ).string()
            val json = JSONObject(response)
            val errCode = json.optString("errcode")
            // errcode is compared as text, so a missing field ("") counts as an error; its numeric
            // code comes from toIntOrNull, so "" or any non-numeric value becomes -1.
            if (errCode != "0") {
                val errMsg = json.optString("errmsg") ?: "未获取到错误信息"
                NBLog.error(tag, "${tag}报错,$errMsg,url:$url,errorCode:$errCode,bookId=${param.bookId}, productType=${param.productType}, jsonUrl=${param.jsonUrl}, pageId=${param.pageId}, pageNo=${param.pageNo}, userId=${param.userId}, response=$response")
                return AuthResult(null, errCode.toIntOrNull() ?: -1, Throwable(errMsg))
            }
            // The "data" field is Base64 encoded and encrypted
            val decrypted = EncipherUtils.decryptRjData(json.optString("data").decodeBase64()?.toByteArray())
            NBLog.d(PrinterType.PDP_RJ, "人教鉴权接口", "result：$decrypted")
            val moshi = NBMoshi.moshi
            // A null or empty decrypted string, or a Moshi parse failure (caught and logged here),
            // leaves result null instead of aborting the call.
            val result: BookInitialize? = if (decrypted.isNullOrEmpty()) {
                null
            } else {
                try {
                    moshi.adapter<BookInitialize>(object : TypeReference<BookInitialize>() {}.type).fromJson(decrypted)
                } catch (e: Exception) {
                    e.printStackTrace()
                    NBLog.d("moshi报错", "content:$decrypted \n errMes : ${e.message}")
                    NBLog.d(PrinterType.PDP_RJ, "moshi报错", "targetType=${BookInitialize::class.java.name}, contentLength=${decrypted.length}, content:$decrypted \n errMes : ${e.message}")
                    null
                }
            }
            result?.public_init_info?.recommend_button?.initOriAction()

            val latestJsonUrl = param.jsonUrl
            val data = if (!latestJsonUrl.isNullOrEmpty()) {
                (result?.apply {
                    engine_info?.engineType = "engine_sdk_renjiao"
                    engine_info?.jsonurl = latestJsonUrl
                } ?: BookInitialize(
                    EngineInfo(jsonurl = latestJsonUrl).apply {
                        bookId = param.bookId
                        engineType = "engine_sdk_renjiao"
                    }
                )).apply {
                    engine_info?.isBuy = true
                    engine_info?.order_state = 1
                    engine_info?.timestamp = System.currentTimeMillis().toString()
                }
            } else {
                // The engine type is overwritten regardless of what the server sent, and every
                // step is skipped when result is null.
                result?.engine_info?.engineType = "engine_sdk_renjiao"
                // Only when the server did not already mark the book bought is isBuy recomputed; a
                // server-side true is kept.
                if (result?.engine_info?.isBuy != true) {
                    // Purchase is confirmed when the locally computed sign matches buy_sign
                    val encrypted = EncipherUtils.encrypt("${param.bookId}BUY_SIGN_SALT_PLACEHOLDER")
                    val sign = param.pepExtraInfo?.optString("buy_sign")
                    NBLog.d(PrinterType.PDP_RJ, TAG, "auth encrypt present: ${!encrypted.isNullOrEmpty()}, sign present: ${!sign.isNullOrEmpty()}")
                    // isBuy becomes true only if both strings are non-empty and equal; an absent
                    // pepExtraInfo or buy_sign yields false.
                    result?.engine_info?.isBuy =
                        !encrypted.isNullOrEmpty() && !sign.isNullOrEmpty() && encrypted == sign
                }
                result
            }

            NBLog.d(PrinterType.PDP_RJ, TAG, "auth: data: ${data}")
            // Code 0 is returned even when data is null, so callers must check the data as well as
            // the code.
            return AuthResult(data, 0, null)
        } catch (e: Exception) {
            e.printStackTrace()
            NBLog.e(PrinterType.PDP_RJ, TAG, "auth报错", e)
            NBLog.error(tag, "${tag}报错,$e,url:$url,bookId=${param.bookId}, productType=${param.productType}, jsonUrl=${param.jsonUrl}, pageId=${param.pageId}, pageNo=${param.pageNo}, userId=${param.userId}, pepExtraInfo=${param.pepExtraInfo}")
            return AuthResult(null, -1, e)
        }
    }

    /**
     * 全部书本列表：应答与鉴权相同（errcode、errmsg、加密的 data）；失败时为 null
     */
    suspend fun getAllBookList(): PepAllBookData? {
        val url = "${PepHost.host}/thirdPartyService/book_list.json"
        return try {
            val json = JSONObject(service.allBookList(url, CacheWithRequestFailure("allBookList")).string())
            // As in auth, a missing or non-"0" errcode ends with null after logging errmsg.
            if (json.optString("errcode") != "0") {
                NBLog.error("书本列表", "书本列表报错,${json.optString("errmsg")},url:$url")
                return null
            }
            val decrypted = EncipherUtils.decryptRjData(json.optString("data").decodeBase64()?.toByteArray())
            // An empty decryption gives null; a Moshi parse exception falls to the catch below,
            // which also returns null.
            if (decrypted.isNullOrEmpty()) null
            else NBMoshi.moshi.adapter<PepAllBookData>(object : TypeReference<PepAllBookData>() {}.type).fromJson(decrypted)
        } catch (e: Exception) {
            NBLog.e(PrinterType.PDP_RJ, TAG, "getAllBookList报错", e)
            null
        }
    }
}
