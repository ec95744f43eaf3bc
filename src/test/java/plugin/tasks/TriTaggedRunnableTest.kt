package plugin.tasks

import activitysupport.BackDispatcher
import analytics.EventCollector
import analytics.ListenerEvent
import android.content.Intent
import androidx.fragment.app.M_2
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.room.J_2
import androidx.work.impl.*
import androidx.work.impl.background.greedy.TimeLimiter
import androidx.work.impl.constraints.trackers.ConstraintTracker
import app.lifecycle.AppLifecycleHolder
import audio.RecorderState.*
import bridge.ChannelOwner
import bridge.ResultWrapper
import callbacks.IntReceiver
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import common.IntSource
import dev.fluttercommunity.plus.androidalarmmanager.AlarmService
import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.flutter.plugins.firebase.firebaseremoteconfig.FirebaseRemoteConfigPlugin
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import media.MediaTimeline
import media.ReportedState
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLog
import player.*
import recorder.*
import render.RendererEventDispatcher
import session.*
import source.MediaPeriodKey
import strictmode.PolicyViolation
import work.WorkId

@RunWith(RobolectricTestRunner::class)
class TriTaggedRunnableTest {
    private val calls = mutableListOf<Any?>()
    private val sink = object : EventChannel.EventSink {
        override fun success(event: Any?) { calls += event }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { calls.add(listOf(errorCode, errorMessage, errorDetails)) }
    }
    private fun run(tag: Int, a: Any?, b: Any?) = TriTaggedRunnable(tag, a, b).run()

    @Test
    fun oneLineJobs() {
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { calls += result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        }
        run(0, PendingResult(result), "p")
        run(6, ResultWrapper(result), "w")
        run(11, AppLifecycleHolder(result), "l")
        val out = ByteArrayOutputStream()
        run(1, "in".byteInputStream(), out)
        calls += out.toString()
        run(7, ChannelOwner(MethodChannel("c") { m, a -> calls += "$m $a" }), JSONObject(mapOf("k" to 1)))
        val bytes = byteArrayOf(1)
        run(8, streams.AudioStreamHandler().apply { eventSink = sink }, bytes)
        val states = streams.StateStreamHandler().apply { eventSink = sink }
        run(9, states, STOP)
        val ex = Exception("boom")
        run(10, states, ex)
        run(21, IntSource { 42 }, IntReceiver { calls += it })
        run(17, listOf(ConstraintTracker.Listener<Any?> { calls += it }), ConstraintTracker("on"))
        val latch = CountDownLatch(1)
        val intent = Intent("alarm")
        run(19, intent, latch)
        calls += latch.count
        run(20, ConnectivityBroadcastReceiver(RuntimeEnvironment.getApplication(), sink), listOf("wifi"))
        run(28, sink, arrayListOf<Any?>("key"))
        assertEquals(listOf("p", "w", "l", "in", "notifyError {\"k\":1}", bytes, 2, listOf("-1", "boom", ex), 42, "on", 0L, listOf("wifi"), listOf("key")), calls)
        assertTrue(intent in AlarmService.handledIntents)

        val processor = Processor()
        val token = StartStopToken(WorkId("w"))
        processor.startWork(token, null)
        run(16, TimeLimiter(WorkLauncherImpl(processor)), token)
        assertTrue(processor.running.isEmpty())

        val violation = PolicyViolation("v")
        assertSame(violation, assertThrows(PolicyViolation::class.java) { run(14, "F", violation) })
        assertSame(violation, ShadowLog.getLogsForTag("FragmentStrictMode").single().throwable)
    }

    @Test
    fun rendererEvents() {
        val collector = EventCollector()
        val engine = PlayerEngine(collector)
        val dispatcher = RendererEventDispatcher(RendererEventDispatcher.Listener(engine))
        collector.periodTracker.readingPeriodId = MediaPeriodKey("r")
        collector.listeners.add { t, id, ev -> calls.add(listOf(id, t.periodId!!.uid, engine.currentFormat, (ev as? support.EventInvocation)?.counters ?: ev)) }
        engine.listeners.add { calls.add(listOf(it, engine.reportedState)) }
        val state = ReportedState()
        run(2, dispatcher, state)
        val format = Format.Builder().build()
        TriTaggedRunnable(dispatcher, format, FormatDetails()).run()
        val counters = CounterSet()
        run(4, dispatcher, counters)
        run(99, dispatcher, counters)
        assertEquals(listOf(listOf(state, state), listOf(1017, "r", format, ListenerEvent(25)),
            listOf(1020, "r", format, counters), listOf(1013, "r", null, ListenerEvent(23))), calls)
    }

    private fun record(path: String, paused: Boolean): CountDownLatch {
        lateinit var thread: RecordThread
        thread = RecordThread(RecordConfig(path), object : RecordListener {
            override val stateCallback = RecordListener.StateCallback {
                calls += it
                if (it == PAUSE) { thread.paused.set(false); thread.resumeSignal.release() }
            }
            override fun onFailure(e: Exception) { calls += e.javaClass.simpleName }
        })
        thread.paused.set(paused)
        var reads = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                if (++reads == 2) { data[0] = 7; data[1] = 8; return 2 }
                if (reads > 2) thread.running.set(false)
                return 0
            }
        })
        val latch = CountDownLatch(2)
        run(5, thread, latch)
        return latch
    }

    @Test
    fun recordingEncodesReadsAfterPause() {
        val file = File.createTempFile("rec", ".pcm")
        val latch = record(file.path, true)
        assertEquals(listOf(RECORD, PAUSE, STOP), calls)
        assertArrayEquals(byteArrayOf(7, 8), file.readBytes())
        assertEquals(0L, latch.count)
    }

    @Test
    fun recordingFailureGoesToListener() {
        assertEquals(1L, record("/no/such/dir/rec.pcm", false).count)
        assertEquals(listOf("FileNotFoundException", STOP), calls)
    }

    @Test
    fun sessions() {
        val client = SessionClient { calls += "changed" }
        val info = SessionInfo("k", SessionInfo.Handle(SessionQueue())) { calls += "activate" }
        run(12, client, info)
        assertSame(info, client.session)
        val manager = SessionManager()
        manager.activeClients += SessionClient { calls += "old" }
        manager.pendingClients += client
        manager.sessionsByKey["k"] = info
        run(13, manager, client)
        assertEquals(listOf("activate", "changed", "changed", "old"), calls)
        assertTrue(client in manager.activeClients && manager.pendingClients.isEmpty() && manager.sessionsByKey.isEmpty())

        val busy = SessionInfo("b", SessionInfo.Handle(SessionQueue().apply { activeOperation = 1 })) {}
        client.session = busy
        manager.sessionsByKey["b"] = busy
        run(13, manager, client)
        assertSame(busy, manager.sessionsByKey["b"])
    }

    @Test
    fun serialExecutorStartsNextTask() {
        val executor = J_2 { it.run() }
        executor.tasks += Runnable { calls += "next" }
        executor.tasks += Runnable { calls += "next2" }
        run(15, Runnable { calls += "task" }, executor)
        assertThrows(IllegalStateException::class.java) { run(22, executor, Runnable { error("x") }) }
        assertEquals(listOf("task", "next", "next2"), calls)
    }

    @Test
    fun backInvokerReachesDispatcherOnCreate() {
        val controller = Robolectric.buildActivity(M_2::class.java)
        val back = BackDispatcher()
        run(18, controller.get(), back)
        controller.create()
        assertSame(controller.get().onBackInvokedDispatcher, back.invoker)
    }

    @Test
    fun playbackStateUpdate() {
        val engine = PlayerEngine(EventCollector())
        val child = MediaTimeline(mapOf("b" to 0L))
        engine.holders += listOf(SourceHolder(), SourceHolder())
        engine.pendingOperationAcks = 3
        val state = PlaybackState(CompositeTimeline(arrayOf(MediaTimeline(mapOf("a" to 2000L)), child)), MediaPeriodKey("a"), 0L, 5000L)
        run(23, engine, PlaybackStateUpdate(state, 2, true, 4))
        assertNull(engine.lastUpdate)
        run(23, engine, PlaybackStateUpdate(state, 1))
        assertEquals(PlayerEngine.InfoUpdate(1, true, 4, 7000L, -1), engine.lastUpdate)
        assertSame(state, engine.playbackInfo)
        assertSame(child, engine.holders[1].timeline)

        engine.playbackInfo = state.copy(position = 5000L)
        run(23, engine, PlaybackStateUpdate(state, 0, true, 4))
        assertEquals(PlayerEngine.InfoUpdate(1, false, 4, C.TIME_UNSET, -1), engine.lastUpdate)

        engine.maskingIndex = 2
        engine.maskingPosition = 9L
        run(23, engine, PlaybackStateUpdate(PlaybackState(MediaTimeline(), MediaPeriodKey("a"), 0L, 0L), 0))
        assertEquals(-1 to 0L, engine.maskingIndex to engine.maskingPosition)

        engine.holders.removeAt(0)
        assertThrows(IllegalStateException::class.java) { run(23, engine, PlaybackStateUpdate(state, 0)) }
    }

    @Test
    fun queuedMessage() {
        val message = QueuedMessage({ type, payload -> calls.add(listOf(type, payload)) }, 7, "x")
        run(24, PlayerInternal(), message)
        assertEquals(listOf(listOf(7, "x")), calls)
        assertTrue(message.isProcessed && message.isDelivered)
        val failing = QueuedMessage({ _, _ -> throw PlaybackFailure("f") }, 1, null)
        val e = assertThrows(RuntimeException::class.java) { run(24, PlayerInternal(), failing) }
        assertTrue(e.cause is PlaybackFailure && failing.isProcessed)
    }

    @Test
    fun firebasePluginsCompleteTasks() {
        val context = RuntimeEnvironment.getApplication()
        val options = FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build()
        FirebaseApp.initializeApp(context, options, "gone")
        val deleted = TaskCompletionSource<Any?>()
        run(25, "gone", deleted)
        assertTrue(deleted.task.isSuccessful)
        assertThrows(IllegalStateException::class.java) { FirebaseApp.getInstance("gone") }

        FlutterFirebasePluginRegistry.constantsByChannel["c"] = { it.name }
        val constants = TaskCompletionSource<Any?>()
        run(26, FirebaseApp.initializeApp(context, options, "two"), constants)
        assertEquals(mapOf("c" to "two"), constants.task.result)

        val plugin = FirebaseRemoteConfigPlugin().apply { listenersMap["two"] = sink }
        val cleared = TaskCompletionSource<Any?>()
        run(27, plugin, cleared)
        assertTrue(cleared.task.isSuccessful && plugin.listenersMap.isEmpty())
    }
}
