/*
 * Reports whether this build's flavor is named "pep".
 */
package com.renvatec.sdk.data

object PdpSdkUtils {

    fun isPep(): Boolean {
        return BuildConfig.FLAVOR == "pep"
    }

}
