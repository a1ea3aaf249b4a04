package uts.example

import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/**
 * Android's part around the example host under Robolectric: starts the activities the host starts, answers the
 * system picker, the chooser and the permission dialog as a user would, and serves documents as content URIs.
 */
class HostSession {
    val app = RuntimeEnvironment.getApplication()
    val controller: ActivityController<HostActivity> = Robolectric.buildActivity(HostActivity::class.java).setup()
    val host: HostActivity get() = controller.get()
    /** The user's answer to the system picker: the picked URIs, or null to cancel it. */
    var picked: List<Uri>? = null
    /** The user's answer to a permission dialog. */
    var grant = true
    /** Each intent the host's task offered through a chooser. */
    val offered = ArrayList<Intent>()
    private var answered: Any? = null
    private val pages = ArrayList<ActivityController<out Activity>>()

    init {
        Robolectric.setupContentProvider(DocsProvider::class.java, DocsProvider.AUTHORITY)
        // as on a device, the system lists the app's own running process
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setProcesses(listOf(ActivityManager.RunningAppProcessInfo(app.packageName, Process.myPid(), null)))
    }

    /** The open page of that type, among the activities the host started. */
    fun <T : Activity> page(type: Class<T>): T? = pages.map { it.get() }.filterIsInstance(type).lastOrNull { !it.isFinishing }

    /** Runs the system (its clock moving on, so delayed and network work completes) for [millis] or until [until]. */
    fun run(millis: Long, until: () -> Boolean = { false }) {
        val deadline = System.currentTimeMillis() + millis
        while (!until() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            step()
            Thread.sleep(5)
        }
    }

    /** A document served by this session's content provider. */
    fun document(file: File): Uri = DocsProvider.add(file)

    /** A copy of the file inside the app's own folders. */
    fun appFile(file: File): File = File(app.filesDir, file.name).also { file.copyTo(it, true) }

    /** One call as the host's words (see HostActivity); runs the system until [callbacks] callbacks came back. */
    fun call(vararg words: String, callbacks: Int = 1): Any? {
        val before = host.received.size
        val result = host.call(words.toList())
        if (result != false) await(before + callbacks)
        return result
    }

    fun await(count: Int) {
        run(60_000) { host.received.size >= count }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun step() {
        shadowOf(app).nextStartedActivity?.takeIf { it.component != null }?.let { intent ->
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            pages += Robolectric.buildActivity(type, intent).setup()
        }
        for (page in pages.toList()) {
            val activity = page.get()
            val request = shadowOf(activity).nextStartedActivityForResult
            when {
                request == null -> {}
                request.intent.action == Intent.ACTION_OPEN_DOCUMENT -> {
                    val uris = picked
                    val data = uris?.let { list ->
                        Intent().apply {
                            if (list.size == 1) data = list[0]
                            else clipData = ClipData.newRawUri("", list[0]).apply { list.drop(1).forEach { addItem(ClipData.Item(it)) } }
                        }
                    }
                    shadowOf(activity).receiveResult(request.intent, if (uris != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
                }
                request.intent.action == Intent.ACTION_CHOOSER -> {
                    @Suppress("DEPRECATION")
                    offered += request.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
                }
            }
            if (activity.isFinishing && !activity.isDestroyed) { page.pause().stop().destroy(); pages.remove(page) }
        }
        shadowOf(host).lastRequestedPermission?.takeIf { it !== answered }?.let { request ->
            answered = request
            val results = IntArray(request.requestedPermissions.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
            if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
            // the way the system's permission dialog answers: a result for the activity's permission request
            val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results)
            shadowOf(host).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer)
        }
    }
}

/** Documents of the run as content://uts.example.docs/<n>/<name>, as a document provider gives them. */
class DocsProvider : ContentProvider() {
    companion object {
        const val AUTHORITY = "uts.example.docs"
        private val files = ArrayList<File>()
        fun add(file: File): Uri = synchronized(files) { files.add(file); Uri.parse("content://$AUTHORITY/${files.size - 1}/${Uri.encode(file.name)}") }
        private fun file(uri: Uri) = synchronized(files) { files[uri.pathSegments[0].toInt()] }
    }

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file(uri).name, file(uri).length())) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
