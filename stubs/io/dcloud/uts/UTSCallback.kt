/*
 * Stand-in for the uni-app runtime's UTSCallback: the JavaScript function handed to a ...ByJs call.
 * fnJS is the Kotlin wrapper a module caches on it; invoke passes the arguments back to the script.
 */
package io.dcloud.uts

abstract class UTSCallback {
    var fnJS: Any? = null

    abstract fun invoke(vararg args: Any?): Any?
}
