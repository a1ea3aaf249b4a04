/*
 * Runs one file operation at a time for a caller and reports a status string plus JSON data
 * through a callback. The operations are picking documents into the cache, reading metadata,
 * importing, and copying an app-local file so it can be opened or shared through a chooser. run
 * registers the single active Task. For pick, open and share it launches AppFilesActivity, whose
 * attach, result, returned and destroyed calls drive the task; stat and import go straight to one
 * worker thread. Flags are updated on the main thread while copies run on the worker, and complete
 * delivers the callback only when an outcome exists and working, awaitingHost and host are all
 * clear.
 */
package uts.sdk.modules.ywldFiles

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.util.ArrayList
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference
import kotlin.io.use
import org.json.JSONArray
import org.json.JSONObject

object AppFiles {
  /**
   * Carries a status code as an IOException so execute can report that code as the task status.
   */
  private class Failure(val code: String) : IOException()
  /**
   * Per-call state shared by the main thread, the worker and the host activity; cancelled is
   * volatile and stream is atomic because both are touched across threads during a copy.
   */
  class Task(
    val context: Context,
    val id: Long,
    val kind: String,
    val source: String,
    val name: String,
    val count: Int,
    val maxBytes: Long,
    val callback: (String, String) -> Unit
  ) {
    @Volatile var cancelled = false
    /**
     * True from run until attach or a failed launch; it holds back complete while the host
     * activity is starting.
     */
    var awaitingHost = false
    /**
     * Set once the chooser has started; after that, cancel is ignored and the copies are not
     * deleted.
     */
    var handedOff = false
    /**
     * True while a worker job is pending; end then leaves the host open and complete waits.
     */
    var working = false
    /**
     * The first status and data pair wins, because end never overwrites it.
     */
    var outcome: Pair<String, String>? = null
    var host: AppFilesActivity? = null
    /**
     * The stream copy is reading, kept here so interrupt can close it from another thread.
     */
    val stream = AtomicReference<InputStream?>()
    /**
     * Every target file copy creates, so failure or cancellation can delete them.
     */
    val copies: MutableList<File> = ArrayList()
  }

  private val main = Handler(Looper.getMainLooper())
  /**
   * A single thread, so cleanup, copies and discard never overlap.
   */
  private val worker by lazy { Executors.newSingleThreadExecutor() }
  private val lock = Any()
  private var active: Task? = null
  private var appContext: Context? = null
  /**
   * Extensions the picker accepts, compared in lowercase against the display name.
   */
  private val formats: Set<String> = setOf("doc", "docx", "xls", "xlsx", "pdf", "mp3")
  private val mimeTypes = arrayOf(
    "application/msword",
    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
    "application/vnd.ms-excel",
    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
    "application/pdf",
    "audio/mpeg"
  )

  /**
   * Returns false for an unknown kind or while another task is active, otherwise true, with the
   * callback following later. count is clamped to 1..5, so 9 becomes 5, and a negative maxBytes
   * becomes 0, which disables the size limit.
   */
  fun run(
    activity: Activity,
    id: Number,
    kind: String,
    source: String,
    name: String,
    count: Number,
    maxBytes: Number,
    callback: (String, String) -> Unit
  ): Boolean {
    if (kind !in setOf("pick", "stat", "import", "open", "share")) return false
    val task = Task(activity.applicationContext, id.toLong(), kind, source, name, count.toInt().coerceIn(1, 5), maxBytes.toLong().coerceAtLeast(0), callback)
    synchronized(lock) {
      if (active != null) return false
      active = task
      appContext = task.context
      // pick, open and share run through the host activity; stat and import run directly.
      task.awaitingHost = kind in setOf("pick", "open", "share")
    }
    // Posting the step lets a cancel that arrives right after run returns be seen before any work
    // starts.
    main.post {
      if (task.cancelled) {
        task.awaitingHost = false
        end(task, "APP_FILE_CANCELLED")
      } else if (task.awaitingHost) {
        try {
          activity.startActivity(Intent(activity, AppFilesActivity::class.java).putExtra("task", task.id))
        } catch (_: Exception) {
          task.awaitingHost = false
          end(task, "APP_FILE_FAILED")
        }
      } else {
        // stat only returns metadata; import copies a content URI into the pick cache, or for a
        // local path just reports its metadata.
        execute(task) {
          val source = Uri.parse(task.source)
          listOf(if (task.kind == "stat") metadata(task, source) else importFile(task, source, task.name))
        }
      }
    }
    return true
  }

  /**
   * Ignored when the id is not the active task; the callback still waits for any pending worker
   * job and the host to finish.
   */
  fun cancel(id: Number) {
    val task = synchronized(lock) { active?.takeIf { it.id == id.toLong() } } ?: return
    main.post {
      // Once the chooser is showing, the copy is in use by the receiving app, so cancelling does
      // nothing.
      if (task.handedOff) return@post
      task.cancelled = true
      interrupt(task)
      end(task, "APP_FILE_CANCELLED")
    }
  }

  /**
   * Deletes a file only when it lies inside the pick cache, then removes its folder if that folder
   * is now empty; does nothing before any run has set appContext.
   */
  fun discard(path: String) {
    val context = appContext ?: return
    worker.execute {
      val file = File(path)
      val root = File(context.cacheDir, "ywld-files/pick")
      if (within(file, root) && file.isFile) {
        file.delete()
        file.parentFile?.let { parent ->
          if (within(parent, root) && parent.listFiles()?.isEmpty() == true) parent.delete()
        }
      }
    }
  }

  internal fun attach(host: AppFilesActivity, id: Long): Task? {
    // An id that does not match the active task finishes the host at once and returns null.
    val task = synchronized(lock) { active?.takeIf { it.id == id } } ?: host.finish().let { return null }
    task.awaitingHost = false
    task.host = host
    // A cancel or end that arrived while the host was starting just finishes the host; the
    // callback then fires from destroyed.
    if (task.cancelled || task.outcome != null) {
      host.finish()
      return task
    }
    if (task.kind == "pick") {
      try {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, task.count > 1)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        host.startActivityForResult(intent, 71)
      } catch (_: Exception) {
        end(task, "APP_FILE_FAILED")
      }
    } else {
      // open and share first copy the local file on the worker, then execute launches the chooser
      // from this host.
      execute(task) { listOf(exportFile(task)) }
    }
    return task
  }

  /**
   * Receives the result of either the picker or the chooser; for open and share any return from
   * the chooser ends the task with "closed".
   */
  internal fun result(task: Task, resultCode: Int, data: Intent?) {
    if (task.outcome != null || task.cancelled) return
    if (task.kind != "pick") {
      end(task, "closed")
      return
    }
    if (resultCode != Activity.RESULT_OK) {
      end(task, "APP_FILE_CANCELLED")
      return
    }
    val uris = ArrayList<Uri>()
    // Multiple selections arrive in clipData and a single one in data.
    data?.clipData?.let { clip -> for (index in 0 until clip.itemCount) uris.add(clip.getItemAt(index).uri) }
    if (uris.isEmpty()) data?.data?.let(uris::add)
    // Picking more than count files fails the whole pick instead of trimming the list.
    if (uris.isEmpty() || uris.size > task.count) {
      end(task, "APP_FILE_FAILED")
      return
    }
    execute(task) {
      // Duplicate URIs are dropped. A URI that is not content, or a name whose extension is not in
      // formats, fails the whole batch; for example "notes.TXT" gives APP_FILE_FORMAT.
      uris.distinct().map { uri ->
        if (uri.scheme != "content") throw Failure("APP_FILE_PERMISSION")
        val metadata = metadata(task, uri, false)
        if (metadata.getString("name").substringAfterLast('.', "").lowercase(Locale.ROOT) !in formats) throw Failure("APP_FILE_FORMAT")
        importFile(task, uri, metadata.getString("name"))
      }
    }
  }

  internal fun returned(task: Task) {
    // Ends a task whose chooser was launched with "closed" if no outcome has been set yet.
    if (task.handedOff && task.outcome == null) end(task, "closed")
  }

  /**
   * A destroy from an older host is ignored; without an outcome the task counts as cancelled, and
   * clearing host lets complete deliver.
   */
  internal fun destroyed(task: Task, host: AppFilesActivity) {
    if (task.host !== host) return
    task.host = null
    if (task.outcome == null) {
      task.cancelled = true
      interrupt(task)
      task.outcome = "APP_FILE_CANCELLED" to ""
    }
    complete(task)
  }

  /**
   * Records the first outcome, finishes the host unless a worker job is pending, then tries to
   * deliver.
   */
  private fun end(task: Task, status: String, data: String = "") {
    if (task.outcome == null) task.outcome = status to data
    if (!task.working) task.host?.finish()
    complete(task)
  }

  private fun complete(task: Task) {
    if (task.working || task.awaitingHost || task.host != null) return
    val (status, data) = task.outcome ?: return
    // Clearing active under the lock makes the callback fire at most once per task and frees the
    // slot for the next run.
    synchronized(lock) { if (active !== task) return else active = null }
    // Exceptions from the callback are swallowed so they cannot break the main-thread flow.
    try { task.callback(status, data) } catch (_: Exception) {}
  }

  /**
   * Runs action on the worker, maps its exceptions to status codes, and posts the result back to
   * the main thread.
   */
  private fun execute(task: Task, action: () -> List<JSONObject>) {
    task.working = true
    worker.execute {
      var status = "files"
      var data = ""
      try {
        cleanup(task.context)
        checkCancelled(task)
        data = JSONArray(action()).toString()
        checkCancelled(task)
      } catch (error: Exception) {
        // Order matters: cancellation comes before a specific code, and low space (under 1 MiB) is
        // reported only when no other cause applies.
        status = when {
          task.cancelled -> "APP_FILE_CANCELLED"
          error is Failure -> error.code
          error is SecurityException -> "APP_FILE_PERMISSION"
          task.context.cacheDir.usableSpace < 1024 * 1024 -> "APP_FILE_SPACE"
          else -> "APP_FILE_FAILED"
        }
      } finally {
        // Closes a stream that copy left open when it threw.
        try { task.stream.getAndSet(null)?.close() } catch (_: Exception) {}
        // After a failure or cancellation, delete the copies unless they were already handed off.
        if (status != "files" || task.cancelled) task.copies.forEach { if (!task.handedOff) it.delete() }
      }
      main.post {
        task.working = false
        if (task.cancelled || task.outcome != null) {
          // Already cancelled or ended: delete the copies on the worker, then finish the task.
          task.working = true
          worker.execute {
            if (!task.handedOff) task.copies.forEach(File::delete)
            main.post {
              task.working = false
              end(task, "APP_FILE_CANCELLED")
            }
          }
        } else if (status != "files") {
          end(task, status)
        } else if (task.kind == "open" || task.kind == "share") {
          val file = task.copies.lastOrNull()
          val host = task.host
          if (file == null || host == null) {
            end(task, "APP_FILE_FAILED")
            return@post
          }
          try {
            // The authority is the package name plus ".ywld.files" and must match a FileProvider
            // declared for this app.
            val uri = FileProvider.getUriForFile(host, "${host.packageName}.ywld.files", file)
            // Extensions with no known type fall back to a generic binary type.
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT))
              ?: "application/octet-stream"
            val intent = if (task.kind == "open") Intent(Intent.ACTION_VIEW).setDataAndType(uri, type) else Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The ClipData carries the URI so the read grant reaches the receiving app, and the
            // chooser gets the same ClipData.
            intent.clipData = ClipData.newRawUri(file.name, uri)
            val chooser = Intent.createChooser(intent, if (task.kind == "open") "打开文件" else "导出文件").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            chooser.clipData = intent.clipData
            host.startActivityForResult(chooser, 71)
            task.handedOff = true
          } catch (_: Exception) {
            end(task, "APP_FILE_FAILED")
          }
        } else {
          // On success, data is a JSON array of path, name and size objects.
          end(task, "files", data)
        }
      }
    }
  }

  private fun interrupt(task: Task) {
    val stream = task.stream.get() ?: return
    // The stream is closed on a new thread so the caller never waits on it; the worker's pending
    // read then fails.
    Thread({ try { stream.close() } catch (_: Exception) {} }, "ywld-files-cancel").start()
  }

  private fun checkCancelled(task: Task) { if (task.cancelled) throw Failure("APP_FILE_CANCELLED") }

  // Canonical paths resolve ".." before the prefix check.
  internal fun within(file: File, root: File): Boolean = file.canonicalPath.startsWith(root.canonicalPath + File.separator)

  // Strips directories and unsafe characters, and caps the name at 240 UTF-8 bytes while keeping the extension.
  internal fun safeName(value: String): String {
    // For example, "a/b:c.pdf" becomes "b_c.pdf".
    var name = value.substringAfterLast('/').substringAfterLast('\\').replace(Regex("[\\x00-\\x1f<>:\"|?*]"), "_")
    if (name.isBlank() || name == "." || name == "..") throw Failure("APP_FILE_FAILED")
    if (name.toByteArray(Charsets.UTF_8).size <= 240) return name
    // Keeps at most 16 characters of extension, and trims the stem one code point at a time so a
    // multibyte character is never split.
    val extension = name.substringAfterLast('.', "").take(16)
    val suffix = if (extension.isEmpty()) "" else ".$extension"
    var stem = name.substringBeforeLast('.', name)
    val maxStem = 240 - suffix.toByteArray(Charsets.UTF_8).size
    while (stem.toByteArray(Charsets.UTF_8).size > maxStem) stem = stem.substring(0, stem.offsetByCodePoints(stem.length, -1))
    return stem + suffix
  }

  private fun localFile(task: Task, uri: Uri): File {
    // Only a bare path or a file URI is accepted; any other scheme is rejected.
    if (uri.scheme != null && uri.scheme != "file") throw Failure("APP_FILE_PERMISSION")
    // A file URI is resolved from the URI itself, while a bare path uses the raw source string.
    val file = (if (uri.scheme == "file") File(URI(uri.toString())) else File(task.source)).canonicalFile
    // Only files under the app's internal data directory or its external app directories are allowed.
    val roots = listOfNotNull(
      task.context.filesDir.parentFile,
      task.context.getExternalFilesDir(null)?.parentFile,
      task.context.externalCacheDir?.parentFile
    )
    if (roots.none { within(file, it) } || !file.isFile) throw Failure("APP_FILE_PERMISSION")
    return file
  }

  /**
   * Builds path, name and size: local files give their absolute path and length, while content
   * URIs keep the URI as the path. With requireSize false, a missing size is reported as 0.
   */
  private fun metadata(task: Task, uri: Uri, requireSize: Boolean = true): JSONObject {
    if (uri.scheme != "content") {
      val file = localFile(task, uri)
      return info(file.absolutePath, safeName(file.name), file.length())
    }
    var name: String? = null
    var size: Long? = null
    task.context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { row ->
      if (!row.moveToFirst()) return@use
      val nameIndex = row.getColumnIndex(OpenableColumns.DISPLAY_NAME)
      val sizeIndex = row.getColumnIndex(OpenableColumns.SIZE)
      if (nameIndex >= 0 && !row.isNull(nameIndex)) name = row.getString(nameIndex)
      if (sizeIndex >= 0 && !row.isNull(sizeIndex)) row.getLong(sizeIndex).takeIf { it >= 0 }?.let { size = it }
    }
    // Falls back to the descriptor length when the provider reports no size.
    if (size == null && requireSize) task.context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { if (it.length >= 0) size = it.length }
    if (name.isNullOrBlank() || (requireSize && size == null)) throw Failure("APP_FILE_FAILED")
    return info(uri.toString(), safeName(name!!), size ?: 0)
  }

  private fun importFile(task: Task, uri: Uri, name: String): JSONObject {
    if (uri.scheme != "content") return metadata(task, uri)
    // An explicit name takes precedence; otherwise the provider's display name is used.
    val selected = if (name.isNotEmpty()) safeName(name) else metadata(task, uri, false).getString("name")
    // A fresh UUID folder keeps copies with the same name apart.
    val target = File(task.context.cacheDir, "ywld-files/pick/" + UUID.randomUUID() + "/" + selected)
    return copy(task, uri, target)
  }

  private fun exportFile(task: Task): JSONObject {
    val source = Uri.parse(task.source)
    val input = localFile(task, source)
    val target = File(task.context.cacheDir, "ywld-files/export/" + UUID.randomUUID() + "/" + safeName(task.name.ifEmpty { input.name }))
    return copy(task, Uri.fromFile(input), target)
  }

  private fun copy(task: Task, uri: Uri, target: File): JSONObject {
    checkCancelled(task)
    // mkdirs returns false when the folder already exists, so each copy needs a new folder.
    if (!(target.parentFile?.mkdirs() == true)) throw Failure("APP_FILE_FAILED")
    // The target is recorded before opening so a failed copy still gets deleted.
    task.copies.add(target)
    val input = if (uri.scheme == "content") task.context.contentResolver.openInputStream(uri) else FileInputStream(localFile(task, uri))
    input ?: throw Failure("APP_FILE_FAILED")
    task.stream.set(input)
    var size = 0L
    input.use { stream ->
      FileOutputStream(target).use { output ->
        val buffer = ByteArray(64 * 1024)
        while (true) {
          checkCancelled(task)
          val count = stream.read(buffer)
          if (count < 0) break
          size += count
          // For example, with maxBytes 100 a 150-byte file fails during the first chunk.
          if (task.maxBytes > 0 && size > task.maxBytes) throw Failure("APP_FILE_TOO_LARGE")
          // Keep at least 1 MiB free beyond the chunk being written.
          if (target.parentFile!!.usableSpace < count + 1024 * 1024) throw Failure("APP_FILE_SPACE")
          output.write(buffer, 0, count)
        }
      }
    }
    // use has already closed the stream; clearing the reference keeps finally and interrupt from
    // closing it again.
    task.stream.compareAndSet(input, null)
    // An empty source counts as a failure.
    if (size == 0L) throw Failure("APP_FILE_FAILED")
    return info(target.absolutePath, target.name, size)
  }

  private fun info(path: String, name: String, size: Long): JSONObject = JSONObject().put("path", path).put("name", name).put("size", size)

  private fun cleanup(context: Context) {
    // Pick folders expire after one day and export folders after seven.
    for ((directory, maxAge) in listOf("pick" to 24 * 60 * 60 * 1000L, "export" to 7 * 24 * 60 * 60 * 1000L)) {
      val root = File(context.cacheDir, "ywld-files/$directory")
      root.listFiles()?.filter { within(it, root) && System.currentTimeMillis() - it.lastModified() > maxAge }?.forEach { stale ->
        stale.listFiles()?.filter { within(it, root) && it.isFile }?.forEach(File::delete)
        stale.delete()
      }
    }
  }
}
