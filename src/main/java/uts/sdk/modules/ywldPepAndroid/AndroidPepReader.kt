/*
 * Runs at most one book reader session at a time. open stores a Session and posts a launch of
 * PepReaderActivity on the main thread. attach, given that host, tracks the SDK reader activity,
 * arms a timeout and opens the book through PdpSDKManager. SDK callbacks, close, hostDestroyed and
 * activity destruction all lead into end. end keeps the first outcome, closes the controller and
 * finishes both activities. It releases the session and calls notify only once launch, host,
 * reader and SDK are all marked finished.
 */
package uts.sdk.modules.ywldPepAndroid

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.renvatec.sdk.callback.OpenBookCallback
import com.renvatec.sdk.callback.PdpSDKCallback
import com.renvatec.sdk.data.OpenBookParam
import com.renvatec.sdk.data.PdpSDKBookInfo
import com.renvatec.sdk.data.PdpSDKButton
import com.renvatec.sdk.data.PdpSDKConfig
import com.renvatec.sdk.init.manager.IBookController
import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.nb_tools.data.SDKErrorCode

import java.lang.ref.WeakReference

internal object AndroidPepReader {
	private val main = Handler(Looper.getMainLooper())
	/**
	 * This is the single session slot: while it is non-null, open refuses, and each posted block
	 * compares it by identity with its own session so that work from a released session does
	 * nothing.
	 */
	@Volatile private var active: Session? = null
	private class Session(
		val id: Long,
		val appKey: String,
		val bookId: String,
		val userId: String,
		val app: Application,
		val notify: (String, String) -> Unit
	) {
		var host: WeakReference<PepReaderActivity>? = null
		var reader: WeakReference<Activity>? = null
		var controller: IBookController? = null
		var controllerClosed = false
		var hostGone = false
		/**
		 * These four flags are the completion conditions that end checks; readerGone starts true
		 * because the SDK reader activity may never be created.
		 */
		var launchPending = true
		var readerGone = true
		var providerDone = false
		var started = false
		var ready = false
		/**
		 * This is the first outcome recorded by end; once it is set the session is shutting down,
		 * so a host attaching late, a reader created late or a load success finish or cancel at
		 * once.
		 */
		var action: String? = null
		var message = ""
		var lifecycle: Application.ActivityLifecycleCallbacks? = null
		var timeout: Runnable? = null
	}
	@Synchronized
	fun open(activity: Activity, id: Number, appKey: String, bookId: String, userId: String, notify: (String, String) -> Unit): Boolean {
		// open refuses without side effects, so a refused call leaves any existing session
		// untouched.
		if (active != null || activity.isFinishing || activity.isDestroyed) {
			return false
		}
		if (appKey.isBlank() || bookId.isBlank() || userId.isBlank()) {
			return false
		}
		val own = Session(id.toLong(), appKey, bookId, userId, activity.application, notify)
		active = own
		main.post {
			if (active !== own) {
				return@post
			}
			// If the caller is closing before the posted launch runs, all flags are set here
			// (readerGone is already true), so end releases the session at once and reports the
			// error.
			if (activity.isFinishing || activity.isDestroyed) {
				own.launchPending = false
				own.hostGone = true
				own.providerDone = true
				end(own, "error", "点读页面已关闭，请重新进入")
				return@post
			}
			try {
				activity.startActivity(Intent(activity, PepReaderActivity::class.java))
			} catch (error: Throwable) {
				own.launchPending = false
				own.hostGone = true
				own.providerDone = true
				end(own, "error", "人教点读页面启动失败，请检查原生安装包")
			}
		}
		return true
	}
	fun close(id: Number) {
		main.post {
			val own = active
			if (own != null && own.id == id.toLong()) {
				end(own, "cancelled")
			}
		}
	}
	fun attach(host: PepReaderActivity) {
		val own = active
		if (own == null) {
			host.finish()
			return
		}
		// Only the first host is adopted; a second host, or one with no session, finishes itself.
		if (own.host != null) {
			host.finish()
			return
		}
		own.launchPending = false
		own.host = WeakReference(host)
		if (own.action != null) {
			// A close that arrived before the host attached has already set action, so the SDK is
			// never started and is marked done; the host's later destruction lets end release the
			// session.
			own.providerDone = true
			host.finish()
			return
		}
		val lifecycle = object : Application.ActivityLifecycleCallbacks {
			override fun onActivityCreated(activity: Activity, saved: Bundle?) {
				if (active !== own || !own.started) {
					return
				}
				// The reader is matched by its class name and only after openBook has started; if
				// the session is already ending, the reader is finished on the next main-loop
				// pass.
				if (activity.javaClass.name == "com.renvatec.sdk.bookreader.activity.BookReaderActivity") {
					own.reader = WeakReference(activity)
					own.readerGone = false
					if (own.action != null) {
						main.post {
							activity.finish()
						}
					}
				}
			}
			override fun onActivityStarted(activity: Activity) {}
			override fun onActivityResumed(activity: Activity) {}
			override fun onActivityPaused(activity: Activity) {}
			override fun onActivityStopped(activity: Activity) {}
			override fun onActivitySaveInstanceState(activity: Activity, out: Bundle) {}
			override fun onActivityDestroyed(activity: Activity) {
				if (active !== own) {
					return
				}
				// Destroying the tracked reader counts as both the reader and the SDK being
				// finished.
				if (own.reader?.get() === activity) {
					own.readerGone = true
					own.providerDone = true
					end(own, "close")
				}
			}
		}
		own.lifecycle = lifecycle
		own.app.registerActivityLifecycleCallbacks(lifecycle)
		val timeout = Runnable {
			if (active === own) {
				end(own, "error", "人教点读加载超时，请检查网络后重试")
			}
		}
		own.timeout = timeout
		// The 35000 ms (35 s) timeout is removed by the first load success or by end.
		main.postDelayed(timeout, 35000)
		try {
			val callback = object : PdpSDKCallback {
				override fun onReaderLoadSuccess(data: PdpSDKBookInfo) {
					main.post {
						if (active !== own) {
							return@post
						}
						if (own.action != null) {
							end(own, "cancelled")
							return@post
						}
						// ready keeps "ready" from being notified twice when the SDK reports
						// success again.
						if (!own.ready) {
							own.ready = true
							own.timeout?.let(main::removeCallbacks)
							own.notify("ready", "")
						}
					}
				}
				override fun onReaderLoadFail(throwable: Throwable) {
					main.post {
						if (active !== own) {
							return@post
						}
						own.providerDone = true
						end(own, "error", "人教教材加载失败，请检查网络或授权后重试")
					}
				}
				override fun bookControllerCallback(data: PdpSDKBookInfo, controller: IBookController?) {
					main.post {
						if (active !== own) {
							return@post
						}
						// The controller is kept so that end can call closeBook on it, and
						// controllerClosed is reset for each new controller.
						own.controller = controller
						own.controllerClosed = false
						if (own.action != null) {
							end(own, "cancelled")
						}
					}
				}
				override fun bookClosed(data: PdpSDKBookInfo) {
					main.post {
						if (active !== own) {
							return@post
						}
						own.providerDone = true
						end(own, "close")
					}
				}
				override fun showBuyAlert(context: Context, data: PdpSDKBookInfo): Boolean {
					// The result true is returned at once; the session ends with "buy" on the next
					// main-loop pass.
					main.post {
						if (active === own) {
							end(own, "buy")
						}
					}
					return true
				}
				override fun onBookPageChanged(data: PdpSDKBookInfo) {}
				override fun onButtonPress(button: PdpSDKButton, data: PdpSDKBookInfo) {}
				override fun bookOpened(data: PdpSDKBookInfo) {}
			}
			val config = PdpSDKConfig.Builder(own.appKey)
				.userId(own.userId)
				.isDebug(false)
				.showShareButton(false)
				.sdkCallback(callback)
				.build()
			// An SDK that is already initialized gets this session's config, so its callback
			// receives the events.
			if (PdpSDKManager.hasInit()) {
				PdpSDKManager.setConfig(config)
			} else {
				PdpSDKManager.init(own.app, config)
			}
			// started is set before openBook so that the catch below knows the SDK may still
			// report; in that case providerDone is left for a later SDK callback or reader
			// destruction to set.
			own.started = true
			PdpSDKManager.openBook(host, OpenBookParam(own.bookId).apply { userId = own.userId }, object : OpenBookCallback {
				override fun onSuccess(description: String) {}
				override fun onFail(error: SDKErrorCode) {
					main.post {
						if (active !== own) {
							return@post
						}
						own.providerDone = true
						end(own, "error", "人教点读打开失败（${error.code}），请重试或联系客服")
					}
				}
			})
		} catch (error: Throwable) {
			if (!own.started) {
				own.providerDone = true
			}
			end(own, "error", "人教点读初始化失败，请检查安装包和授权配置")
		}
	}
	fun hostDestroyed(host: PepReaderActivity) {
		val own = active
		// Only the destruction of the attached host counts; hosts that were refused or are stale
		// are ignored.
		if (own != null && own.host?.get() === host) {
			own.hostGone = true
			end(own, "close")
		}
	}
	/**
	 * end can be called many times. Example: close gives "cancelled" and finishes both activities.
	 * The host's destruction calls end("close") and sets hostGone, but action stays "cancelled".
	 * The reader's destruction sets the last flags and notify receives ("cancelled", "").
	 */
	private fun end(own: Session, action: String, message: String = "") {
		if (active !== own) {
			return
		}
		if (own.action == null) {
			own.action = action
			own.message = message
		}
		own.timeout?.let(main::removeCallbacks)
		if (!own.controllerClosed && own.controller != null) {
			own.controllerClosed = true
			// Errors from closeBook are swallowed so the rest of the teardown still runs.
			try {
				own.controller?.closeBook()
			} catch (error: Throwable) {
			}
		}
		// Finishing these activities later triggers their destroy paths, which set the remaining
		// flags and call end again.
		own.reader?.get()?.takeUnless { it.isFinishing || it.isDestroyed }?.finish()
		own.host?.get()?.takeUnless { it.isFinishing || it.isDestroyed }?.finish()
		// 仅在启动、宿主页、阅读页和 SDK 都结束后才释放会话并回调
		if (own.launchPending || !own.hostGone || !own.readerGone || !own.providerDone) {
			return
		}
		own.lifecycle?.let(own.app::unregisterActivityLifecycleCallbacks)
		try {
			if (own.started) {
				PdpSDKManager.logout()
			}
		} catch (error: Throwable) {
		}
		// active is cleared before notify, so a new open from inside notify is accepted.
		active = null
		own.controller = null
		own.notify(own.action ?: "close", own.message)
	}
}
