/*
 * Authorizes a book-open request by delegating to a new PepAuthRepository on every call.
 */
package com.renvatec.pepsdk.service.impl

import com.renvatec.pepsdk.repository.PepAuthRepository
import com.renvatec.sdk.data.AuthResult
import com.renvatec.sdk.data.OpenBookParam
import com.renvatec.sdk.init.service.IRJAuthService

class RJAuthServiceImpl : IRJAuthService {
    override suspend fun auth(param: OpenBookParam): AuthResult {
        return PepAuthRepository().auth(param)
    }

}
