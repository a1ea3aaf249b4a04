/*
 * Exposes open and close entry points: the open path gets the current uni activity (returning
 * false when there is none) and passes everything to AndroidPepReader.open, and the close path
 * passes the id on.
 */
package uts.sdk.modules.ywldPepAndroid

import android.app.Activity

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback

val openPepReader = fun(
	id: Number,
	appKey: String,
	bookId: String,
	userId: String,
	notify: (action: String, message: String) -> Unit
): Boolean {
	val activity: Activity? = UTSAndroid.getUniActivity()
	if (activity == null) {
		return false
	}
	return AndroidPepReader.open(activity, id, appKey, bookId, userId, notify)
}

val closePepReader = fun(
	id: Number
) {
	AndroidPepReader.close(id)
}

// 供 JS 调用：把 UTSCallback 包装成 (action, message) 回调
fun openPepReaderByJs(id: Number, appKey: String, bookId: String, userId: String, callback: UTSCallback): Boolean {
	// The wrapper is created only when fnJS is empty, so a callback used again keeps the same
	// lambda, which forwards the action and the message to the JS function.
	if (callback.fnJS == null) {
		callback.fnJS = { name: String, message: String ->
			callback.invoke(name, message)
		}
	}
	return openPepReader(id, appKey, bookId, userId, callback.fnJS as (action: String, message: String) -> Unit)
}

fun closePepReaderByJs(id: Number) {
	closePepReader(id)
}
