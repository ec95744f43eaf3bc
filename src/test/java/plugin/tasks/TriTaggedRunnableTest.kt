package plugin.tasks

import activitysupport.BackDispatcher
import analytics.*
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
import bridge.*
import callbacks.IntReceiver
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.*
import common.IntSource
import dev.fluttercommunity.plus.androidalarmmanager.AlarmService
import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver
import io.flutter.plugin.common.*
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.flutter.plugins.firebase.firebaseremoteconfig.FirebaseRemoteConfigPlugin
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import media.MediaTimeline
import media.ReportedState
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*
import player.*
import player.PlayerEngine.InfoUpdate
import recorder.*
import render.RendererEventDispatcher
import session.*
import source.MediaPeriodKey
import streams.*
import strictmode.PolicyViolation
import work.WorkId

@RunWith(RobolectricTestRunner::class)
class TriTaggedRunnableTest {
    private val got = mutableListOf<Any?>()
    private val sink = object : EventChannel.EventSink {
        override fun success(event: Any?) { got += event }
        override fun error(code: String, message: String?, details: Any?) { got.add(listOf(code, message, details)) }
    }
    private fun run(tag: Int, a: Any?, b: Any?) = TriTaggedRunnable(tag, a, b).run()

    @Test
    fun oneLineJobs() {
        val result = object : MethodChannel.Result {
            override fun success(r: Any?) { got += r }
            override fun error(code: String, message: String?, details: Any?) {}
            override fun notImplemented() {}
        }
        run(0, PendingResult(result), "p")
        run(6, ResultWrapper(result), "w")
        run(11, AppLifecycleHolder(result), "l")
        val out = ByteArrayOutputStream()
        run(1, "in".byteInputStream(), out)
        got += out.toString()
        run(7, ChannelOwner(MethodChannel("c") { m, a -> got += "$m $a" }), JSONObject(mapOf("k" to 1)))
        val bytes = byteArrayOf(1)
        run(8, AudioStreamHandler().apply { eventSink = sink }, bytes)
        val states = StateStreamHandler().apply { eventSink = sink }
        run(9, states, STOP)
        val ex = Exception("boom")
        run(10, states, ex)
        run(21, IntSource { 42 }, IntReceiver { got += it })
        run(17, listOf(ConstraintTracker.Listener<Any?> { got += it }), ConstraintTracker("on"))
        val latch = CountDownLatch(1)
        val intent = Intent("alarm")
        run(19, intent, latch)
        got += latch.count
        run(20, ConnectivityBroadcastReceiver(RuntimeEnvironment.getApplication(), sink), listOf("wifi"))
        run(28, sink, arrayListOf<Any?>("key"))
        assertEquals(listOf("p", "w", "l", "in", "notifyError {\"k\":1}", bytes, 2, listOf("-1", "boom", ex), 42, "on", 0L, listOf("wifi"), listOf("key")), got)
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
        collector.listeners.add { t, id, ev -> got.add(listOf(id, t.periodId!!.uid, engine.currentFormat, (ev as? support.EventInvocation)?.counters ?: ev)) }
        engine.listeners.add { got.add(listOf(it, engine.reportedState)) }
        val state = ReportedState()
        run(2, dispatcher, state)
        val format = Format.Builder().build()
        TriTaggedRunnable(dispatcher, format, FormatDetails()).run()
        val counters = CounterSet()
        run(4, dispatcher, counters)
        run(99, dispatcher, counters)
        assertEquals(listOf(listOf(state, state), listOf(1017, "r", format, ListenerEvent(25)),
            listOf(1020, "r", format, counters), listOf(1013, "r", null, ListenerEvent(23))), got)
    }

    private fun record(path: String, paused: Boolean): CountDownLatch {
        lateinit var thread: RecordThread
        thread = RecordThread(RecordConfig(path), object : RecordListener {
            override val stateCallback = RecordListener.StateCallback {
                got += it
                if (it == PAUSE) { thread.paused.set(false); thread.resumeSignal.release() }
            }
            override fun onFailure(e: Exception) { got += e.javaClass.simpleName }
        })
        thread.paused.set(paused)
        var reads = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(d: ByteArray, o: Int, n: Int, b: Boolean): Int {
                if (++reads == 2) { d[0] = 7; d[1] = 8; return 2 }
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
        assertEquals(0L, record(file.path, true).count)
        assertEquals(listOf(RECORD, PAUSE, STOP), got)
        assertArrayEquals(byteArrayOf(7, 8), file.readBytes())
    }

    @Test
    fun recordingFailureGoesToListener() {
        assertEquals(1L, record("/no/dir/x", false).count)
        assertEquals(listOf("FileNotFoundException", STOP), got)
    }

    @Test
    fun sessions() {
        val client = SessionClient { got += "changed" }
        val info = SessionInfo("k", SessionInfo.Handle(SessionQueue())) { got += "activate" }
        run(12, client, info)
        assertSame(info, client.session)
        val mgr = SessionManager()
        mgr.activeClients += SessionClient { got += "old" }
        mgr.pendingClients += client
        mgr.sessionsByKey["k"] = info
        run(13, mgr, client)
        assertEquals(listOf("activate", "changed", "changed", "old"), got)
        assertTrue(client in mgr.activeClients && mgr.pendingClients.isEmpty() && mgr.sessionsByKey.isEmpty())

        val busy = SessionInfo("b", SessionInfo.Handle(SessionQueue().apply { activeOperation = 1 })) {}
        client.session = busy
        mgr.sessionsByKey["b"] = busy
        run(13, mgr, client)
        assertSame(busy, mgr.sessionsByKey["b"])
    }

    @Test
    fun serialExecutorStartsNextTask() {
        val executor = J_2 { it.run() }
        executor.tasks += Runnable { got += "next" }
        executor.tasks += Runnable { got += "next2" }
        run(15, Runnable { got += "task" }, executor)
        assertThrows(IllegalStateException::class.java) { run(22, executor, Runnable { error("x") }) }
        assertEquals(listOf("task", "next", "next2"), got)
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
        assertEquals(InfoUpdate(1, true, 4, 7000L, -1), engine.lastUpdate)
        assertSame(state, engine.playbackInfo)
        assertSame(child, engine.holders[1].timeline)

        engine.playbackInfo = state.copy(position = 5000L)
        run(23, engine, PlaybackStateUpdate(state, 0, true, 4))
        assertEquals(InfoUpdate(1, false, 4, C.TIME_UNSET, -1), engine.lastUpdate)

        engine.maskingIndex = 2
        engine.maskingPosition = 9L
        run(23, engine, PlaybackStateUpdate(PlaybackState(MediaTimeline(), MediaPeriodKey("a"), 0L, 0L), 0))
        assertEquals(-1 to 0L, engine.maskingIndex to engine.maskingPosition)

        engine.holders.removeAt(0)
        assertThrows(IllegalStateException::class.java) { run(23, engine, PlaybackStateUpdate(state, 0)) }
    }

    @Test
    fun queuedMessage() {
        val message = QueuedMessage({ type, payload -> got.add(listOf(type, payload)) }, 7, "x")
        run(24, PlayerInternal(), message)
        assertEquals(listOf(listOf(7, "x")), got)
        assertTrue(message.isDelivered)
        val failing = QueuedMessage({ _, _ -> throw PlaybackFailure("f") }, 1, null)
        val e = assertThrows(RuntimeException::class.java) { run(24, PlayerInternal(), failing) }
        assertTrue(e.cause is PlaybackFailure && failing.isProcessed)
    }

    @Test
    fun firebasePluginsCompleteTasks() {
        val context = RuntimeEnvironment.getApplication()
        val options = FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").build()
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
