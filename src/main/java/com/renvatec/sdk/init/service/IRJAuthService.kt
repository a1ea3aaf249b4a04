/*
 * Contract for authentication. openBook treats only code 0 with non-null data as success.
 */
package com.renvatec.sdk.init.service

import com.renvatec.sdk.data.AuthResult
import com.renvatec.sdk.data.OpenBookParam

/**
 * 书本鉴权服务，通过 ServiceLoader（META-INF/services）取得实现
 */
interface IRJAuthService {
    suspend fun auth(param: OpenBookParam): AuthResult
}
