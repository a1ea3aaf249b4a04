package com.renvatec.pepsdk.service.impl

import com.fort.andJni.JniLib1789960911
import com.renvatec.sdk.data.AuthResult
import com.renvatec.sdk.data.OpenBookParam
import com.renvatec.sdk.init.service.IRJAuthService
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class RJAuthServiceImpl : IRJAuthService {
    init {
        JniLib1789960911.cV(this, 51)
    }

    /**
     * The native call either returns the result directly or suspends and later resumes completion;
     * without interception, it resumes on whatever thread the native side uses.
     */
    override suspend fun auth(param: OpenBookParam): AuthResult {
        // The native side receives the continuation and may suspend
        return suspendCoroutineUninterceptedOrReturn { completion ->
            JniLib1789960911.cL(this, param, completion, 50)
        }
    }

}
