package com.renvatec.sdk.nb_tools.service

/**
 * 大数据上报，由 NBLog 通过 ServiceLoader（META-INF/services）取得实现
 */
interface IBigDataService {
    /** 功能异常上报 */
    fun onErrorReporting(function: String, message: String?)

    /** 链路日志上报 */
    fun onUmsLogUpload(text: String)
}
