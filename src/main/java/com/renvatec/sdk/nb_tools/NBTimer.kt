/*
 * Countdown on coroutines. Callbacks are set by a builder block, and the timer runs as a Job in
 * the given scope.
 */
package com.renvatec.sdk.nb_tools

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 计时器的回调配置
 */
class FLowTimerUnit {
    /**
     * Internal, so callers can set these only through the setters.
     */
    internal var onTick: ((Long) -> Unit)? = null
    internal var onFinish: (() -> Unit)? = null

    /** 每个间隔回调一次剩余毫秒数 */
    fun setOnTick(block: (Long) -> Unit) {
        onTick = block
    }

    fun setOnFinish(block: () -> Unit) {
        onFinish = block
    }
}

/**
 * 协程倒计时：取消返回的 Job 即停止（不回调 onFinish）。
 */
object NBTimer {
    /**
     * @param millisInFuture 总时长
     * @param initialDelay 开始计时前的等待
     * @param countDownInterval 回调 onTick 的间隔
     * @param minTickMillis 剩余时间不小于它时才回调 onTick（1000 时 3000 的倒计时显示 3、2、1 而不显示 0）
     */
    fun startTimer(
        scope: CoroutineScope,
        millisInFuture: Long,
        initialDelay: Long,
        countDownInterval: Long,
        minTickMillis: Long,
        block: FLowTimerUnit.() -> Unit
    ): Job? {
        // The block runs before launch, so both callbacks are in place before the first tick.
        val unit = FLowTimerUnit().apply(block)
        return scope.launch {
            delay(initialDelay)
            var remaining = millisInFuture
            while (true) {
                // With 3000, 1000 and 1000, ticks are 3000, 2000 and 1000. At 0 there is no tick,
                // then onFinish runs.
                if (remaining >= minTickMillis) unit.onTick?.invoke(remaining)
                if (remaining <= 0) break
                // The last step is cut to what remains: 2500 with an interval of 1000 waits 1000,
                // 1000, then 500. An interval of zero or less waits the whole remainder at once.
                val step = if (countDownInterval > 0) minOf(countDownInterval, remaining) else remaining
                delay(step)
                remaining -= step
            }
            unit.onFinish?.invoke()
        }
    }
}
