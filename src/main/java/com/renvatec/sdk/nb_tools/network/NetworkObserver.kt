package com.renvatec.sdk.nb_tools.network

import android.net.ConnectivityManager

/**
 * NetworkUtil.onConnectivityChange 的注册句柄
 */
class NetworkObserver internal constructor(
    internal val manager: ConnectivityManager,
    internal val callback: ConnectivityManager.NetworkCallback
)
