/*
 * Reports changes in internet connectivity on the main thread and lets callers stop the reports. A
 * callback tracks the set of networks that currently offer internet, starting from the system's
 * active-network state. It posts only when the set changes between empty and non-empty. The
 * returned observer is what unregisterNetworkObserver needs.
 */
package com.renvatec.sdk.nb_tools.network

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper

object NetworkUtil {

    /**
     * 网络连通状态变化时在主线程回调 [block]（只回调变化，不回调注册时的状态）
     */
    fun onConnectivityChange(app: Application, block: (connected: Boolean) -> Unit): NetworkObserver {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val main = Handler(Looper.getMainLooper())
        val callback = object : ConnectivityManager.NetworkCallback() {
            private val available = HashSet<Network>()
            // Seeded with the current state, so the first onAvailable on a device that is already
            // connected posts nothing.
            private var connected = isConnected(manager)

            private fun update() {
                // With Wi-Fi and cellular both up, losing Wi-Fi still leaves one network, so no
                // change is posted.
                val now = available.isNotEmpty()
                if (now != connected) {
                    connected = now
                    main.post { block(now) }
                }
            }

            override fun onAvailable(network: Network) = synchronized(this) {
                available += network
                update()
            }

            override fun onLost(network: Network) = synchronized(this) {
                available -= network
                update()
            }
        }
        val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
        manager.registerNetworkCallback(request, callback)
        return NetworkObserver(manager, callback)
    }

    fun unregisterNetworkObserver(observer: NetworkObserver) {
        // A second unregister for the same observer raises IllegalArgumentException, which is
        // caught here.
        try {
            observer.manager.unregisterNetworkCallback(observer.callback)
        } catch (e: IllegalArgumentException) {
            // already unregistered
        }
    }

    @Suppress("DEPRECATION")
    private fun isConnected(manager: ConnectivityManager): Boolean = manager.activeNetworkInfo?.isConnected == true
}
