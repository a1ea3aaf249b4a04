package uts.example

import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.rjsz.frame.bigdata.ums.UmsAgent
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.pep.PepServer
import java.io.File

/**
 * Starts the example host under Robolectric, outside the test suite, and makes one call as the uni-app page would:
 *   mvn -q test-compile exec:exec@run-host -Dhost.args="pick doc:/tmp/a.pdf doc:/tmp/b.mp3 count=2"
 * Words: supports | pick|stat|import|open|share SOURCE... [name=N] [count=C] [maxBytes=B] | discard PATH | mic grant|deny |
 *        reader BOOK USER [appKey=K] [turn=N]  (the reader against the stand-in PEP servers; the user then closes it)
 * SOURCE: doc:PATH (served as a content URI, as a document provider would), app:PATH (copied into the app's files
 * folder first) or a path/URI as it is. For pick, the sources are what the user picks; with none, the picker is cancelled.
 */
object RunHost {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("host.args", args.joinToString(" "))
        val result = JUnitCore().run(HostRun::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}

/** Not picked up by Surefire (the name matches none of its patterns); RunHost runs it. */
@RunWith(RobolectricTestRunner::class)
class HostRun {
    @Test
    fun run() {
        val words = System.getProperty("host.args", "supports").trim().split(Regex("\\s+"))
        val session = HostSession()
        val sources = words.drop(1).filter { '=' !in it }.map { word ->
            when {
                word.startsWith("doc:") -> session.document(File(word.removePrefix("doc:"))).toString()
                word.startsWith("app:") -> session.appFile(File(word.removePrefix("app:"))).path
                else -> word
            }
        }
        val options = words.drop(1).filter { '=' in it }
        when (val call = words[0]) {
            "supports" -> session.call("supports", callbacks = 0)
            "mic" -> { session.grant = sources.firstOrNull() != "deny"; session.call("mic") }
            "discard" -> session.call("discard", sources[0], callbacks = 0)
            "pick" -> { session.picked = sources.map(android.net.Uri::parse).ifEmpty { null }; session.call("files", "pick", *options.toTypedArray()) }
            "reader" -> openReader(session, words.drop(1))
            else -> session.call("files", call, sources.firstOrNull() ?: "", *options.toTypedArray())
        }
        session.offered.forEach { println("host: the chooser offered ${it.action} ${it.data ?: it.type}") }
    }

    /** The reader against the stand-in PEP servers: opens the book, turns to page turn=N if given, then the user closes it. */
    private fun openReader(session: HostSession, args: List<String>) {
        val server = PepServer.start()
        try {
            session.call("open", *args.toTypedArray())
            val reader = session.page(BookReaderActivity::class.java) ?: return
            println("host: the reader shows page ${reader.binding.viewpage2.currentItem + 1} of ${reader.adapter.itemCount}")
            args.firstOrNull { it.startsWith("turn=") }?.let { reader.binding.viewpage2.currentItem = it.removePrefix("turn=").toInt() - 1 }
            session.run(3_000) { session.host.received.size > 1 }
            ShadowDialog.getShownDialogs().forEach { dialog ->
                println("host: the reader showed ${dialog.javaClass.simpleName}: ${dialog.findViewById<TextView>(android.R.id.message)?.text}")
            }
            if (session.host.received.size == 1) reader.finish()
            session.await(2)
            UmsAgent.events.forEach { println("host: analytics event ${it.action_type}") }
        } finally {
            server.stop()
        }
    }
}
