package com.renvatec.sdk.nb_tools.log.data

/**
 * 日志的输出通道
 */
enum class PrinterType {
    /** 只输出到 logcat */
    DEFAULT,

    /** 人教链路日志：同时交给大数据服务上报 */
    PDP_RJ
}
