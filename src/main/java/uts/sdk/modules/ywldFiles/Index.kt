package uts.sdk.modules.ywldFiles

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback

/**
 * Entry points for checking support and for running, cancelling and discarding native file tasks,
 * each delegating to AppFiles. runFileTask needs the current uni activity, returning false without
 * one and otherwise AppFiles.run's result. The ByJs functions wrap these for UTSCallback callers.
 */
val supportsNativeFiles = fun(): Boolean = true

val runFileTask = fun(id: Number, kind: String, source: String, name: String, count: Number, maxBytes: Number, callback: (status: String, data: String) -> Unit): Boolean {
	val activity = UTSAndroid.getUniActivity() ?: return false
	return AppFiles.run(activity, id, kind, source, name, count, maxBytes, callback)
}

val cancelFileTask = fun(id: Number) { AppFiles.cancel(id) }

val discardPickedFile = fun(path: String) { AppFiles.discard(path) }

fun supportsNativeFilesByJs(): Boolean = supportsNativeFiles()

fun runFileTaskByJs(id: Number, kind: String, source: String, name: String, count: Number, maxBytes: Number, callback: UTSCallback): Boolean {
	// 首次调用时把 JS 回调包装成 Kotlin 函数并缓存
	if (callback.fnJS == null) {
		// Storing the wrapper in fnJS lets later calls with the same callback reuse one function
		// instance.
		callback.fnJS = fun(status: String, data: String) { callback.invoke(status, data) }
	}
	@Suppress("UNCHECKED_CAST")
	return runFileTask(id, kind, source, name, count, maxBytes, callback.fnJS as (String, String) -> Unit)
}

fun cancelFileTaskByJs(id: Number) { cancelFileTask(id) }

fun discardPickedFileByJs(path: String) { discardPickedFile(path) }
