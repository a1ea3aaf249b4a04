/*
 * Seven engine states, whose ordinals follow their declaration order.
 */
package com.valletix.xs_evaluatekit.constant

/**
 * 评测引擎内部状态
 */
enum class EngineState {
    DEFAULT,
    READY,
    START,
    STOP,
    END,
    CANCEL,
    GET_RESULT
}
