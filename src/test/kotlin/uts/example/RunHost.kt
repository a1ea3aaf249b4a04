package uts.example

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Starts the example host under Robolectric, outside the test suite, and makes one call as the uni-app page would:
 *   mvn -q test-compile exec:exec@run-host -Dhost.args="pick doc:/tmp/a.pdf doc:/tmp/b.mp3 count=2"
 * Words: supports | pick|stat|import|open|share SOURCE... [name=N] [count=C] [maxBytes=B] | discard PATH | mic grant|deny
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
            else -> session.call("files", call, sources.firstOrNull() ?: "", *options.toTypedArray())
        }
        session.offered.forEach { println("host: the chooser offered ${it.action} ${it.data ?: it.type}") }
    }
}
