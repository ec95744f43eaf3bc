package plugin.tasks

import activitysupport.DeferredRunnableHolder
import activitysupport.DrawnReporter
import analytics.AnalyticsListener
import analytics.EventCollector
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.Signature
import android.database.MatrixCursor
import android.net.Uri
import android.os.HandlerThread
import android.os.ParcelFileDescriptor
import android.provider.FontRequest
import androidx.lifecycle.J_2
import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.LifecycleEventObserver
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
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewsController
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.ByteBuffer
import loading.LoadCallback
import media.UpdateReceiver
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import playback.UpdateTarget
import playback.UpdateTimer
import queue.QueuedTask
import render.PendingCounter
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import session.SessionQueue

@RunWith(RobolectricTestRunner::class)
class TaggedRunnableTest {
    private val log = ArrayList<Any?>()
    private val app = RuntimeEnvironment.getApplication()

    private fun run(target: Any?, tag: Int) = TaggedRunnable(target, tag).run()

    @Test
    fun pendingResultsAnswerNotImplemented() {
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) {}
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() { log += "n" }
        }
        run(result, 0)
        run(ResultWrapper(result), 2)
        run(AppLifecycleHolder(result), 4)
        assertEquals(3, log.size)
    }

    @Test
    fun oneLineBranches() {
        val counter = PendingCounter(2).also { run(it, 1) }
        val task = CancellableTask {}.also { run(it, 8) }
        val installations = FirebaseInstallations().also { run(it, 9) }
        run(DrawnReporter { log += 11 }, 11)
        run(ConnectivityBroadcastReceiver(app, object : EventChannel.EventSink {
            override fun success(event: Any?) { log += event }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
        }), 12)
        run(PlatformViewsController().apply { deferredWork += Runnable { log += 13 } }, 13)
        val tcs = TaskCompletionSource<Any?>().also { run(it, 14) }
        run(UpdateReceiver { log += 17 }, 17)
        val stream = ByteArrayInputStream(ByteArray(9)).also { run(it, 18) }
        val thread = HandlerThread("t").apply { start(); run(this, 20); join(5000) }
        run(CleanupTarget { log += 21 }, 21)
        run(object : IdleTarget {}, 99)
        assertEquals(1, counter.pendingCount)
        assertTrue(task.isCancelled && tcs.task.isComplete && !thread.isAlive)
        assertNotNull(installations.token)
        assertEquals(0, stream.available())
        assertEquals(listOf(11, 13, 17, 21), log.filterIsInstance<Int>())
        assertTrue((log.single { it is List<*> } as List<*>).isNotEmpty())
    }

    @Test
    fun sessionQueueRunsTasksUntilOneSetsAnOperation() {
        val queue = SessionQueue()
        val tasks = listOf(QueuedTask { log += 1 }, QueuedTask { queue.activeOperation = 2 }, QueuedTask { log += 3 })
        queue.pendingTasks.addAll(tasks)
        run(queue, 5)
        assertEquals(listOf(1), log)
        assertEquals(tasks.drop(2), queue.pendingTasks)
        queue.activeOperation = null
        queue.pendingTasks.add(0, QueuedTask { throw IllegalStateException() })
        assertThrows(IllegalStateException::class.java) { run(queue, 5) }
        assertEquals(2, queue.pendingTasks.size)
    }

    @Test
    fun activityIsRecreated() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val first = controller.get()
        run(first, 6)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotSame(first, controller.get())
    }

    @Test
    fun processLifecycleSendsPauseThenStop() {
        val owner = J_2().apply { m = false }
        owner.p.addObserver(LifecycleEventObserver { _, event -> log += event })
        run(owner, 7)
        assertEquals(listOf(Event.ON_PAUSE, Event.ON_STOP), log)
        assertTrue(owner.n)
    }

    @Test
    fun pendingRunnableRunsOnceAndStaysWhenItThrows() {
        val holder = DeferredRunnableHolder().apply { pendingRunnable = Runnable { log += 10 } }
        run(holder, 10)
        run(holder, 10)
        assertEquals(listOf(10), log)
        holder.pendingRunnable = Runnable { throw IllegalStateException() }
        assertThrows(IllegalStateException::class.java) { run(holder, 10) }
        assertNotNull(holder.pendingRunnable)
    }

    @Test
    fun collectorSendsEventThenReleasesListeners() {
        val collector = EventCollector()
        collector.listeners.add(AnalyticsListener { _, id, _ -> log += id })
        run(collector, 15)
        collector.sendEvent(collector.currentEventTime(), 1, Unit)
        assertEquals(listOf(1028), log)
    }

    @Test
    fun updateTimerRequestsUpdateFromTheBound() {
        val target = UpdateTarget()
        val timer = UpdateTimer(UpdateTimer.Host(target)).apply { elapsedTime = 299999 }
        run(timer, 16)
        assertFalse(target.updateRequested)
        timer.elapsedTime = 300000
        run(timer, 16)
        assertTrue(target.updateRequested)
        assertEquals(0, timer.elapsedTime)
    }

    @Test
    fun countdownCompletesAtZeroAndFailsBelow() {
        val countdown = PendingCountdown(1)
        run(countdown, 19)
        assertTrue(countdown.completed)
        run(countdown, 19)
        assertTrue(countdown.failure is IllegalStateException)
        countdown.cancelled = true
        run(countdown, 19)
        assertEquals(-1, countdown.remaining)
    }

    @Test
    fun fontLoadBuildsTheRepo() {
        val metadata = load(font(byteArrayOf(7, 8))) as EmojiMetadataRepo
        assertEquals(ByteBuffer.wrap(byteArrayOf(7, 8)), metadata.metadata)
        assertEquals(1, queries)
    }

    @Test
    fun fontLoadFailures() {
        run(loader(), 3)
        assertEquals(0, queries)
        assertEquals("fetchFonts result is not OK. (1)", (load(font(byteArrayOf()), 1) as Throwable).message)
        assertTrue(load(ByteArray(40)) is java.io.IOException)
    }

    private fun font(emoji: ByteArray) = ByteBuffer.allocate(56 + emoji.size).apply {
        putInt(0x10000).putInt(0x10010).putInt(0)
        putInt(0x6d657461).putInt(0).putInt(28).putInt(28 + emoji.size)
        putInt(1).putInt(0).putInt(0).putInt(1).putInt(0x456d6a69).putInt(28).putInt(emoji.size).put(emoji)
    }.array()

    private fun loader(): FontRequestLoader {
        val info = ProviderInfo().apply { authority = AUTH; packageName = AUTH; name = FontProvider::class.java.name }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = AUTH; signatures = arrayOf(Signature(CERT)) })
        shadowOf(app.packageManager).addOrUpdateProvider(info)
        queries = 0
        Robolectric.buildContentProvider(FontProvider::class.java).create(info)
        return FontRequestLoader(app, FontRequest(AUTH, AUTH, "emoji", listOf(listOf(CERT)))).apply { executor = java.util.concurrent.Executor { it.run() } }
    }

    private fun load(bytes: ByteArray, code: Int = 0): Any? {
        log.clear()
        file.writeBytes(bytes)
        resultCode = code
        val loader = loader()
        loader.load(object : LoadCallback {
            override fun onLoaded(repo: EmojiMetadataRepo) { log += repo }
            override fun onFailed(throwable: Throwable?) { log += throwable }
        })
        assertNull(loader.callback)
        return log.single()
    }

    class FontProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_id", "file_id", "result_code")).apply { queries++; addRow(arrayOf(1, 1, resultCode)) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    companion object {
        const val AUTH = "test.fonts"
        val CERT = byteArrayOf(1, 2, 3)
        val file: File = File.createTempFile("font", ".ttf").apply { deleteOnExit() }
        var resultCode = 0
        var queries = 0
    }
}
