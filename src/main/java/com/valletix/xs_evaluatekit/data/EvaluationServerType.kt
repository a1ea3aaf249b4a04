package com.valletix.xs_evaluatekit.data

/**
 * 评测服务器类型，value 交给评测内核
 */
enum class EvaluationServerType(val value: String) {
    AUTO("auto"),
    CLOUD("cloud")
}
