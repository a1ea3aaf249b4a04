package uts.sdk.modules.ywldFiles

import android.content.Intent
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.example.HostSession
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppFilesTest {
    private val session = HostSession()
    private fun file(name: String, bytes: Int = 100) = File(session.app.cacheDir, "src-$name").apply { writeBytes(ByteArray(bytes) { 7 }) }.let { it.renameTo(File(it.parentFile, name)); File(it.parentFile, name) }
    private fun last() = session.host.received.last()
    private fun files() = JSONArray(last().substringAfter("files callback: files, "))

    @Test fun supportsNativeFiles() {
        assertEquals(true, session.host.call(listOf("supports")))
    }

    @Test fun pickCopiesTheChosenDocumentsIntoThePickCache() {
        session.picked = listOf(session.document(file("a.pdf", 10)), session.document(file("b.mp3", 20)))
        assertEquals(true, session.call("files", "pick", "count=2"))
        val picked = files()
        assertEquals(2, picked.length())
        assertEquals("a.pdf", picked.getJSONObject(0).getString("name"))
        assertEquals(20L, picked.getJSONObject(1).getLong("size"))
        val copy = File(picked.getJSONObject(0).getString("path"))
        assertTrue(copy.isFile && copy.path.startsWith(File(session.app.cacheDir, "ywld-files/pick").path))
        // discard deletes a picked copy and leaves a path outside the pick cache alone
        val outside = file("keep.pdf")
        session.call("discard", copy.path, callbacks = 0); session.call("discard", outside.path, callbacks = 0)
        Thread.sleep(200)
        assertFalse(copy.exists()); assertTrue(outside.exists())
    }

    @Test fun pickRefusals() {
        session.picked = listOf(session.document(file("a.pdf")), session.document(file("b.pdf")))
        session.call("files", "pick", "count=1"); assertEquals("files callback: APP_FILE_FAILED, ", last())
        session.picked = listOf(session.document(file("notes.txt")))
        session.call("files", "pick"); assertEquals("files callback: APP_FILE_FORMAT, ", last())
        session.picked = listOf(android.net.Uri.fromFile(file("c.pdf")))
        session.call("files", "pick"); assertEquals("files callback: APP_FILE_PERMISSION, ", last())
        session.picked = null
        session.call("files", "pick"); assertEquals("files callback: APP_FILE_CANCELLED, ", last())
    }

    @Test fun statReadsContentAndOwnFilesOnly() {
        session.call("files", "stat", session.document(file("s.docx", 33)).toString())
        assertEquals(33L, files().getJSONObject(0).getLong("size"))
        val own = session.appFile(file("own.xlsx", 5))
        session.call("files", "stat", own.path)
        assertEquals(own.path, files().getJSONObject(0).getString("path"))
        session.call("files", "stat", "/etc/hostname")
        assertEquals("files callback: APP_FILE_PERMISSION, ", last())
    }

    @Test fun importStopsPastMaxBytesAndLeavesNoCopy() {
        val uri = session.document(file("big.pdf", 200_000)).toString()
        session.call("files", "import", uri, "maxBytes=100000")
        assertEquals("files callback: APP_FILE_TOO_LARGE, ", last())
        assertTrue(File(session.app.cacheDir, "ywld-files/pick").walk().none { it.isFile })
        session.call("files", "import", uri, "name=copy.pdf")
        assertEquals("copy.pdf", files().getJSONObject(0).getString("name"))
    }

    @Test fun openAndShareOfferTheExportedCopyThroughTheFileProvider() {
        val own = session.appFile(file("report.pdf"))
        session.call("files", "open", own.path)
        assertEquals("files callback: closed, ", last())
        session.call("files", "share", own.path)
        assertEquals("files callback: closed, ", last())
        val (open, share) = session.offered
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("content://uts.example.host.ywld.files/ywld_files/export", open.data.toString().substringBeforeLast("/").substringBeforeLast("/"))
        assertEquals(Intent.ACTION_SEND, share.action)
        val exported = File(session.app.cacheDir, "ywld-files/export").walk().filter { it.isFile }.toList()
        assertEquals(2, exported.size)
    }

    @Test fun cancelDuringATaskReportsCancelled() {
        session.picked = listOf(session.document(file("a.pdf")))
        assertTrue(session.host.call(listOf("files", "pick", "id=9")) as Boolean)
        // a second task while one runs is refused
        assertEquals(false, session.host.call(listOf("files", "stat", "x")))
        session.host.call(listOf("cancel", "9"))
        session.await(1)
        assertEquals("files callback: APP_FILE_CANCELLED, ", last())
    }
}
