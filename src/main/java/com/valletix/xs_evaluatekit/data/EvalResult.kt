package com.valletix.xs_evaluatekit.data

/**
 * 评测结果，由评测内核返回的结果解析而来
 */
class EvalResult {
    // success / exception
    var result_type: String? = null

    // 评测内核类型
    var enginetype: String? = null

    // 评测文本
    var content: String? = null

    // 录音时长，毫秒
    var wavetime: Long = 0

    // 总分
    var score: Float? = null

    // 发音（字母评测）或准确度
    var pron: Int = 0

    // 流利度
    var fluency: Float = 0f

    // 完整度，字母评测为 -1
    var integrity: Float = 0f

    // 逐词（字）得分
    var detail: MutableList<Detail>? = null

    // 评测录音的网络地址
    var url: String? = null

    // 评测录音的本地路径
    var localpath: String? = null

    // 是否为原音原字（拼音）评测
    var raw: Boolean = false
}
