/*
 * Hosts a file task behind a centered spinner, binding to the AppFiles task whose id comes in the
 * "task" extra, or -1 if it is absent. Lifecycle events go to AppFiles: a resume after any pause
 * reports returned, results for request code 71 go to result, and destruction goes to destroyed.
 */
package uts.sdk.modules.ywldFiles

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

class AppFilesActivity : Activity() {
	private var task: AppFiles.Task? = null
	private var left = false

	override fun onCreate(state: Bundle?) {
		super.onCreate(state)
		val root = FrameLayout(this)
		root.addView(ProgressBar(this), FrameLayout.LayoutParams(96, 96, Gravity.CENTER))
		setContentView(root)
		task = AppFiles.attach(this, intent.getLongExtra("task", -1))
	}

	override fun onPause() {
		super.onPause()
		left = true
	}

	override fun onResume() {
		super.onResume()
		if (left) task?.let(AppFiles::returned)
	}

	@Deprecated("System picker uses an isolated Activity result")
	override fun onActivityResult(request: Int, result: Int, data: Intent?) {
		super.onActivityResult(request, result, data)
		if (request == 71) task?.let { item -> AppFiles.result(item, result, data) }
	}

	override fun onDestroy() {
		super.onDestroy()
		task?.let { item -> AppFiles.destroyed(item, this) }
	}
}
