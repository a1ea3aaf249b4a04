/*
 * Asks for microphone access and reports one Boolean: false at once when no uni activity exists or
 * when the denial callback runs, otherwise the granted callback's allRight flag. The JS-facing
 * function turns a UTSCallback into that Kotlin callback.
 */
package uts.sdk.modules.ywldRecorder

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA

val requestMicrophonePermission: (callback: (granted: Boolean) -> Unit) -> Unit = fun(callback: (granted: Boolean) -> Unit) {
	val activity = UTSAndroid.getUniActivity()
	// Without an activity the permission request cannot be made, so the caller hears false
	// immediately.
	if (activity == null) {
		callback(false)
		return
	}
	UTSAndroid.requestSystemPermission(activity, _uA("android.permission.RECORD_AUDIO"), { allRight: Boolean, _: UTSArray<String> ->
		callback(allRight)
	}, { _: Boolean, _: UTSArray<String> ->
		callback(false)
	})
}

fun requestMicrophonePermissionByJs(callback: UTSCallback) {
	// Reuse the JS-side wrapper once it has been created for this callback
	val fnJS = if (callback.fnJS != null) {
		callback.fnJS
	} else {
		callback.fnJS = { granted: Boolean ->
			callback.invoke(granted)
		}
		callback.fnJS
	}
	@Suppress("UNCHECKED_CAST")
	requestMicrophonePermission(fnJS as (granted: Boolean) -> Unit)
}
