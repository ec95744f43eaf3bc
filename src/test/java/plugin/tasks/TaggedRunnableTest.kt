/*
 * Runs TaggedRunnable with many target types and integer tags and checks the side effect each tag
 * is expected to have, either on the target's state or in the shared log. FontFixture sets up a
 * fake font provider package in Robolectric's package manager, backed by a temp file and a content
 * provider, so that FontRequestLoader and tag 3 can load fonts.
 */
package plugin.tasks

import activitysupport.*
import analytics.*
import android.app.Activity
import android.content.*
import android.content.pm.*
import android.database.MatrixCursor
import android.net.Uri
import android.os.*
import android.provider.FontRequest
import androidx.lifecycle.Lifecycle.Event.*
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.lifecycle.AppLifecycleHolder
import bridge.ResultWrapper
import cleanup.CleanupTarget
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.installations.FirebaseInstallations
import concurrent.CancellableTask
import countdown.PendingCountdown
import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver
import emoji.EmojiMetadataRepo
import fontrequest.FontRequestLoader
import idle.IdleTarget
import io.flutter.plugin.common.*
import io.flutter.plugin.platform.PlatformViewsController
import java.io.*
import java.nio.ByteBuffer
import loading.LoadCallback
import media.UpdateReceiver
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import playback.*
import queue.QueuedTask
import render.PendingCounter
import session.SessionQueue

/**
 * State is shared across tests: provide() rewrites the temp file and resets code and queries, so
 * each load starts from a known provider.
 */
internal object FontFixture {
    const val A = "test.fonts"
    val CERT = byteArrayOf(1, 2, 3)
    val file = File.createTempFile("font", ".ttf").apply { deleteOnExit() }
    var code = 0
    var queries = 0

    /**
     * Writes a 56-byte header followed by the payload, so a 2-byte payload gives a 58-byte array.
     * fontLoad expects the loaded metadata to equal exactly that payload.
     */
    fun font(e: ByteArray) = ByteBuffer.allocate(56 + e.size).apply {
        putInt(0x10000).putInt(0x10010).putInt(0)
        putInt(0x6d657461).putInt(0).putInt(28).putInt(28 + e.size)
        putInt(1).putInt(0).putInt(0).putInt(1).putInt(0x456d6a69).putInt(28).putInt(e.size).put(e)
    }.array()

    fun provide(b: ByteArray = font(byteArrayOf(7, 8)), c: Int = 0) {
        file.writeBytes(b)
        code = c
        queries = 0
        // The package is signed with CERT, the same bytes the FontRequest lists, and the provider
        // answers the emoji-font load intent action.
        val i = ProviderInfo().apply { authority = A; packageName = A; name = P::class.java.name }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).run {
            installPackage(PackageInfo().apply { packageName = A; signatures = arrayOf(Signature(CERT)) })
            addOrUpdateProvider(i)
            addIntentFilterForProvider(ComponentName(A, i.name), IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"))
        }
        Robolectric.buildContentProvider(P::class.java).create(i)
    }

    /**
     * Records either the repository or the failure into the given list, so load() can take the
     * single entry as its result.
     */
    fun callback(l: MutableList<Any?>) = object : LoadCallback {
        override fun onLoaded(r: EmojiMetadataRepo) { l += r }
        override fun onFailed(t: Throwable?) { l += t }
    }

    class P : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns one row that carries the current result code and counts each query; fontLoad
         * uses the count to see whether the provider was asked.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_id", "file_id", "result_code")).apply { queries++; addRow(arrayOf(1, 1, code)) }
        override fun openFile(u: Uri, m: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(u: Uri) = null
        override fun insert(u: Uri, v: ContentValues?) = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}

@RunWith(RobolectricTestRunner::class)
class TaggedRunnableTest {
    private val log = ArrayList<Any?>()
    private val app = RuntimeEnvironment.getApplication()
    private val F = FontFixture
    private fun run(t: Any?, n: Int) = TaggedRunnable(t, n).run()

    @Test
    fun oneLineBranches() {
        val r = object : MethodChannel.Result {
            override fun success(r: Any?) {}
            override fun notImplemented() { log += 0 }
        }
        // Tags 0, 2 and 4 each reach notImplemented once, which gives the three leading zeros in
        // the expected log.
        run(r, 0)
        run(ResultWrapper(r), 2)
        run(AppLifecycleHolder(r), 4)
        val c = PendingCounter(2).also { run(it, 1) }
        val t = CancellableTask {}.also { run(it, 8) }
        val fi = FirebaseInstallations().also { run(it, 9) }
        run(DrawnReporter { log += 11 }, 11)
        run(ConnectivityBroadcastReceiver(app, object : EventChannel.EventSink {
            override fun success(e: Any?) { log += e }
            override fun error(c: String, m: String?, d: Any?) {}
        }), 12)
        run(PlatformViewsController().apply { deferredWork += Runnable { log += 13 } }, 13)
        val tcs = TaskCompletionSource<Any?>().also { run(it, 14) }
        run(UpdateReceiver { log += 17 }, 17)
        val s = ByteArrayInputStream(ByteArray(9)).also { run(it, 18) }
        // Tag 20 is given the started thread; join waits up to 5 seconds, after which the thread
        // must be dead.
        val h = HandlerThread("t").apply { start(); run(this, 20); join(5000) }
        run(CleanupTarget { log += 21 }, 21)
        run(object : IdleTarget {}, 99)
        assertEquals(1, c.pendingCount)
        assertTrue(t.isCancelled && tcs.task.isComplete && !h.isAlive)
        assertNotNull(fi.token)
        assertEquals(0, s.available())
        assertEquals(listOf(0, 0, 0, 11, 13, 17, 21), log.filterIsInstance<Int>())
        assertTrue((log.single { it is List<*> } as List<*>).isNotEmpty())
    }

    @Test
    fun sessionQueue() {
        val q = SessionQueue()
        // The second task sets activeOperation, so the run must stop after it: only task 1 logs
        // and the third task stays queued.
        val ts = listOf(QueuedTask { log += 1 }, QueuedTask { q.activeOperation = 2 }, QueuedTask { log += 3 })
        q.pendingTasks.addAll(ts)
        run(q, 5)
        assertEquals(listOf(1), log)
        assertEquals(ts.drop(2), q.pendingTasks)
        q.activeOperation = null
        // A throwing task at the front lets its exception escape, and the queue keeps both
        // entries, so the failed task is not removed.
        q.pendingTasks.add(0, QueuedTask { error("") })
        assertThrows(IllegalStateException::class.java) { run(q, 5) }
        assertEquals(2, q.pendingTasks.size)
    }

    @Test
    fun activity() {
        val c = Robolectric.buildActivity(Activity::class.java).setup()
        val a = c.get()
        run(a, 6)
        shadowOf(Looper.getMainLooper()).idle()
        // After the looper runs, the controller must hold a different instance, meaning tag 6
        // caused the activity to be recreated.
        assertNotSame(a, c.get())
    }

    @Test
    fun pauseThenStop() {
        // With pauseSent false, tag 7 must dispatch ON_PAUSE before ON_STOP and then mark
        // stopSent.
        val o = ProcessLifecycleOwner().apply { pauseSent = false }
        o.registry.addObserver(object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) { log += ON_PAUSE }
            override fun onStop(owner: LifecycleOwner) { log += ON_STOP }
        })
        run(o, 7)
        assertEquals(listOf(ON_PAUSE, ON_STOP), log)
        assertTrue(o.stopSent)
    }

    @Test
    fun pendingRunnable() {
        val h = DeferredRunnableHolder().apply { pendingRunnable = Runnable { log += 10 } }
        // Two runs log 10 only once, so the runnable is consumed on first use; a runnable that
        // throws stays set.
        run(h, 10)
        run(h, 10)
        assertEquals(listOf(10), log)
        h.pendingRunnable = Runnable { error("") }
        assertThrows(IllegalStateException::class.java) { run(h, 10) }
        assertNotNull(h.pendingRunnable)
    }

    @Test
    fun collectorEvent() {
        val c = EventCollector()
        c.listeners.add(AnalyticsListener { _, id, _ -> log += id })
        run(c, 15)
        c.sendEvent(c.currentEventTime(), 1, Unit)
        assertEquals(listOf(1028), log)
    }

    @Test
    fun updateTimer() {
        val u = UpdateTarget()
        // Elapsed time 299,999 is just under the 300,000 limit and requests nothing. At 300,000 an
        // update is requested and the counter resets to 0.
        val t = UpdateTimer(UpdateTimer.Host(u)).apply { elapsedTime = 299999 }
        run(t, 16)
        assertFalse(u.updateRequested)
        t.elapsedTime = 300000
        run(t, 16)
        assertTrue(u.updateRequested)
        assertEquals(0, t.elapsedTime)
    }

    @Test
    fun countdown() {
        // Count 1 completes on the first run, and a second run records an IllegalStateException.
        // Once cancelled, remaining becomes -1.
        val c = PendingCountdown(1)
        run(c, 19)
        assertTrue(c.completed)
        run(c, 19)
        assertTrue(c.failure is IllegalStateException)
        c.cancelled = true
        run(c, 19)
        assertEquals(-1, c.remaining)
    }

    @Test
    fun fontLoad() {
        assertEquals(ByteBuffer.wrap(byteArrayOf(7, 8)), (load(F.font(byteArrayOf(7, 8))) as EmojiMetadataRepo).metadata)
        assertEquals(1, F.queries)
        F.provide()
        // provide() reset queries, so 0 afterwards shows that tag 3 did not consult the provider.
        run(loader(), 3)
        assertEquals(0, F.queries)
        // Result code 1 must fail with that message, and 40 zero bytes, shorter than the 56-byte
        // header font() writes, must fail with an IOException.
        assertEquals("fetchFonts result is not OK. (1)", (load(F.font(byteArrayOf()), 1) as Throwable).message)
        assertTrue(load(ByteArray(40)) is IOException)
    }

    /**
     * The inline executor makes the load finish before load() reads the log.
     */
    private fun loader() = FontRequestLoader(app, FontRequest(F.A, F.A, "emoji", listOf(listOf(F.CERT)))).apply { executor = java.util.concurrent.Executor { it.run() } }

    private fun load(b: ByteArray, c: Int = 0): Any? {
        log.clear()
        F.provide(b, c)
        val l = loader()
        l.load(F.callback(log))
        assertNull(l.callback)
        return log.single()
    }
}
