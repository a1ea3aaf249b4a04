package uts.example

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import uts.sdk.modules.ywldPepAndroid.closePepReaderByJs
import uts.sdk.modules.ywldPepAndroid.openPepReaderByJs
import uts.sdk.modules.ywldFiles.cancelFileTaskByJs
import uts.sdk.modules.ywldFiles.discardPickedFileByJs
import uts.sdk.modules.ywldFiles.runFileTaskByJs
import uts.sdk.modules.ywldFiles.supportsNativeFilesByJs
import uts.sdk.modules.ywldRecorder.requestMicrophonePermissionByJs

/**
 * The example host: does the uni-app host's part and no more. It is the current uni activity, calls the
 * modules' ...ByJs functions with UTSCallbacks and prints what each callback receives.
 * The intent extra "call" holds one call as words:
 *   supports | files KIND SOURCE [name=N] [count=C] [maxBytes=B] [id=I] | cancel ID | discard PATH | mic |
 *   open BOOK USER [appKey=K] [id=I] | close ID
 */
class HostActivity : Activity() {
    /** Every callback's arguments, in order, as printed. */
    val received = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UTSAndroid.setUniActivity(this)
        setContentView(TextView(this).apply { text = "uni host" })
        intent.getStringArrayExtra("call")?.let { call(it.toList()) }
    }

    fun call(words: List<String>): Any? {
        val options = words.drop(1).filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }
        val plain = words.drop(1).filter { '=' !in it }
        val result: Any? = when (words.firstOrNull()) {
            "supports" -> supportsNativeFilesByJs()
            "files" -> runFileTaskByJs(
                (options["id"] ?: "1").toInt(), plain[0], plain.getOrElse(1) { "" }, options["name"] ?: "",
                (options["count"] ?: "1").toInt(), (options["maxBytes"] ?: "0").toLong(), print("files")
            )
            "cancel" -> cancelFileTaskByJs(plain[0].toInt())
            "discard" -> discardPickedFileByJs(plain[0])
            "mic" -> requestMicrophonePermissionByJs(print("mic"))
            "open" -> openPepReaderByJs(
                (options["id"] ?: "1").toInt(), options["appKey"] ?: "example-app", plain.getOrElse(0) { "" },
                plain.getOrElse(1) { "" }, print("reader")
            )
            "close" -> closePepReaderByJs(plain[0].toInt())
            else -> error("unknown call: $words")
        }
        println("host: ${words.joinToString(" ")} returned $result")
        return result
    }

    private fun print(name: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? {
            val line = "$name callback: ${args.joinToString(", ")}"
            received.add(line)
            println("host: $line")
            return null
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        UTSAndroid.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        if (UTSAndroid.getUniActivity() === this) UTSAndroid.setUniActivity(null)
        super.onDestroy()
    }
}
