/*
 * Runs TriTaggedRunnable, built from a tag and two arguments, across many argument pairs and
 * checks each expected effect. The shared list g collects sink events, channel results and
 * listener calls in order, so most assertions compare it with one expected list. One call uses a
 * constructor without a tag, and rec() drives a RecordThread against a scripted shadow
 * AudioRecord.
 */
package plugin.tasks

import activitysupport.*
import analytics.*
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.*
import androidx.room.TransactionExecutor
import androidx.work.impl.*
import androidx.work.impl.background.greedy.TimeLimiter
import androidx.work.impl.constraints.trackers.ConstraintTracker
import app.lifecycle.*
import audio.RecorderState.*
import bridge.*
import callbacks.*
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.*
import common.*
import dev.fluttercommunity.plus.androidalarmmanager.AlarmService
import dev.fluttercommunity.plus.connectivity.*
import io.flutter.plugin.common.*
import io.flutter.plugins.firebase.core.*
import io.flutter.plugins.firebase.firebaseremoteconfig.*
import java.io.*
import java.util.concurrent.CountDownLatch
import media.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*
import player.*
import player.PlayerEngine.InfoUpdate
import recorder.*
import render.*
import session.*
import source.*
import streams.*
import strictmode.*
import work.*

@RunWith(RobolectricTestRunner::class)
class TriTaggedRunnableTest {
  private val g = mutableListOf<Any?>()
  // Errors are stored as [code, message, details], which is how tag 10 appears in the expected
  // list.
  private val s = object : EventChannel.EventSink {
    override fun success(e: Any?) { g += e }
    override fun error(c: String, m: String?, d: Any?) { g.add(listOf(c, m, d)) }
  }
  private val app get() = RuntimeEnvironment.getApplication()
  private fun r(t: Int, a: Any?, b: Any?) = TriTaggedRunnable(t, a, b).run()

  @Test fun oneLineJobs() {
    val q = object : MethodChannel.Result {
      override fun success(x: Any?) { g += x }
      override fun notImplemented() {}
    }
    r(0, ResultWrapper(q), "p")
    r(6, ResultWrapper(q), "w")
    r(11, AppLifecycleHolder(q), "l")
    g += ByteArrayOutputStream().also { r(1, "in".byteInputStream(), it) }.toString()
    // Tag 7 is expected to invoke method notifyError with the JSON object's string form as its
    // argument.
    r(7, ChannelOwner(MethodChannel("c") { m, a -> g += "$m $a" }), JSONObject(mapOf("k" to 1)))
    val b = byteArrayOf(1)
    r(8, AudioStreamHandler().apply { eventSink = s }, b)
    val h = StateStreamHandler().apply { eventSink = s }
    // STOP reaches the sink as 2, and the exception in tag 10 arrives as code "-1" with its
    // message.
    r(9, h, STOP)
    val x = Exception("e")
    r(10, h, x)
    r(21, IntSource { 42 }, IntReceiver { g += it })
    r(17, listOf(ConstraintTracker.Listener<Any?> { g += it }), ConstraintTracker("on"))
    val i = Intent("a")
    // Tag 19 must count the latch down to 0 and record the intent as handled by the alarm service.
    g += CountDownLatch(1).also { r(19, i, it) }.count
    r(20, ConnectivityBroadcastReceiver(app, s), listOf("n"))
    r(28, s, arrayListOf<Any?>("k"))
    assertEquals(listOf("p", "w", "l", "in", "notifyError {\"k\":1}", b, 2, listOf("-1", "e", x), 42, "on", 0L, listOf("n"), listOf("k")), g)
    assertTrue(i in AlarmService.handledIntents)
    val p = Processor()
    val t = StartStopToken(WorkId("w"))
    p.startWork(t, null)
    r(16, TimeLimiter(WorkLauncherImpl(p)), t)
    assertTrue(p.running.isEmpty())
    val v = PolicyViolation("v")
    assertSame(v, assertThrows(PolicyViolation::class.java) { r(14, "F", v) })
    assertSame(v, ShadowLog.getLogsForTag("FragmentStrictMode").single().throwable)
    val a = Robolectric.buildActivity(FragmentActivity::class.java)
    val k = BackDispatcher()
    // Before create, the dispatcher hookup waits until creating the activity attaches it; an
    // activity that is already created is hooked up at once.
    r(18, a.get(), k)
    a.create()
    assertSame(a.get().onBackInvokedDispatcher, k.invoker)
    val late = Robolectric.buildActivity(FragmentActivity::class.java).create().get()
    r(18, late, k)
    assertSame(late.onBackInvokedDispatcher, k.invoker)
  }

  @Test fun rendererEvents() {
    val c = EventCollector()
    val e = PlayerEngine(c)
    val d = RendererEventDispatcher(RendererEventDispatcher.Listener(e))
    // Events are attributed to the reading period "r", and each record holds the id, the period
    // uid, the engine's current format and either the counters or the raw event.
    c.periodTracker.readingPeriodId = MediaPeriodKey("r")
    c.listeners.add { t, id, ev -> g.add(listOf(id, t.periodId!!.uid, e.currentFormat, (ev as? support.EventInvocation)?.counters ?: ev)) }
    e.listeners.add { g.add(listOf(it, e.reportedState)) }
    val rs = ReportedState()
    r(2, d, rs)
    val f = Format.Builder().build()
    TriTaggedRunnable(d, f, FormatDetails()).run()
    val n = CounterSet()
    r(4, d, n)
    // Expected order: tag 2 sets the engine's reported state to rs and notifies its listener; the
    // untagged format call gives event 1017; CounterSet gives 1020; tag 99 gives 1013 with the
    // format cleared.
    r(99, d, n)
    assertEquals(listOf(listOf(rs, rs), listOf(1017, "r", f, TaggedListenerEvent(25)),
      listOf(1020, "r", f, n), listOf(1013, "r", null, TaggedListenerEvent(23))), g)
  }

  private fun rec(f: String, p: Boolean): Long {
    // Declared lateinit because the listener's callback refers to t before the constructor
    // returns.
    lateinit var t: RecordThread
    t = RecordThread(RecordConfig(f), object : RecordListener {
      override val stateCallback = RecordListener.StateCallback {
        g += it
        // When recording starts paused, the PAUSE callback unpauses and releases resumeSignal so
        // that recording can continue.
        if (it == PAUSE) { t.paused.set(false); t.resumeSignal.release() }
      }
      override fun onFailure(e: Exception) { g += e.javaClass.simpleName }
    })
    t.paused.set(p)
    var n = 0
    ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
      override fun readInByteArray(d: ByteArray, o: Int, z: Int, b: Boolean): Int {
        // Read 1 returns nothing, read 2 supplies bytes 7 and 8, and any later read stops the
        // thread, so the file ends up holding exactly [7, 8].
        if (++n == 2) { d[0] = 7; d[1] = 8; return 2 }
        if (n > 2) t.running.set(false)
        return 0
      }
    })
    // Returns what is left of a two-count latch: 0 after a good run, 1 when the file cannot be
    // opened.
    return CountDownLatch(2).also { r(5, t, it) }.count
  }

  @Test fun recording() {
    val f = File.createTempFile("rec", ".pcm").apply { deleteOnExit() }
    assertEquals(0L, rec(f.path, true))
    assertEquals(listOf(RECORD, PAUSE, STOP), g)
    assertArrayEquals(byteArrayOf(7, 8), f.readBytes())
    g.clear()
    assertEquals(1L, rec("/no/dir/x", false))
    assertEquals(listOf("FileNotFoundException", STOP), g)
  }

  @Test fun sessions() {
    val c = SessionClient { g += "c" }
    val i = SessionInfo("k", SessionInfo.Handle(SessionQueue())) { g += "a" }
    r(12, c, i)
    val m = SessionManager()
    m.activeClients += SessionClient { g += "old" }
    m.pendingClients += c
    m.sessionsByKey["k"] = i
    // Callbacks must fire in the order a, c, c, old; c must move from pending to active and the
    // session map must be emptied. A session whose queue has an active operation stays in the map.
    r(13, m, c)
    assertEquals(listOf("a", "c", "c", "old"), g)
    assertTrue(c in m.activeClients && m.pendingClients.isEmpty() && m.sessionsByKey.isEmpty())
    val b = SessionInfo("b", SessionInfo.Handle(SessionQueue().apply { activeOperation = 1 })) {}
    c.session = b
    m.sessionsByKey["b"] = b
    r(13, m, c)
    assertSame(b, m.sessionsByKey["b"])
  }

  @Test fun serialExecutor() {
    val x = TransactionExecutor { it.run() }
    x.tasks += Runnable { g += "n" }
    x.tasks += Runnable { g += "n2" }
    // Tag 15 runs the task before draining the queued runnables in order; tag 22 with a throwing
    // runnable lets the exception escape.
    r(15, Runnable { g += "t" }, x)
    assertThrows(IllegalStateException::class.java) { r(22, x, Runnable { error("x") }) }
    assertEquals(listOf("t", "n", "n2"), g)
  }

  @Test fun playbackStateUpdate() {
    val e = PlayerEngine(EventCollector())
    val ch = MediaTimeline(mapOf("b" to 0L))
    e.holders += listOf(SourceHolder(), SourceHolder())
    e.pendingOperationAcks = 3
    val s = PlaybackState(CompositeTimeline(arrayOf(MediaTimeline(mapOf("a" to 2000L)), ch)), MediaPeriodKey("a"), 0L, 5000L)
    fun u(p: PlaybackState, a: Int, d: Int = 0) = r(23, e, PlaybackStateUpdate(p, a, d > 0, d))
    // There are three pending acks: acknowledging 2 leaves 1 outstanding, so nothing is published.
    // Acknowledging the last one publishes the update with the earlier discontinuity carried over
    // and gives the second holder the second child timeline.
    u(s, 2, 4)
    assertNull(e.lastUpdate)
    u(s, 1)
    assertEquals(InfoUpdate(1, true, 4, 7000L, -1), e.lastUpdate)
    assertSame(s, e.playbackInfo)
    assertSame(ch, e.holders[1].timeline)
    e.playbackInfo = s.copy(position = 5000L)
    u(s, 0, 4)
    assertEquals(InfoUpdate(1, false, 4, C.TIME_UNSET, -1), e.lastUpdate)
    e.maskingIndex = 2
    e.maskingPosition = 9L
    u(PlaybackState(MediaTimeline(), MediaPeriodKey("a"), 0L, 0L), 0)
    assertEquals(-1 to 0L, e.maskingIndex to e.maskingPosition)
    e.holders.removeAt(0)
    assertThrows(IllegalStateException::class.java) { u(s, 0) }
  }

  @Test fun queuedMessage() {
    val m = QueuedMessage({ t, p -> g.add(listOf(t, p)) }, 7, "x")
    // Tag 24 hands the type and payload to the target and marks the message delivered; a failure
    // comes back wrapped in a RuntimeException, with the message marked processed.
    r(24, PlayerInternal(), m)
    assertEquals(listOf(listOf(7, "x")), g)
    assertTrue(m.isDelivered)
    val f = QueuedMessage({ _, _ -> throw PlaybackFailure("f") }, 1, null)
    val e = assertThrows(RuntimeException::class.java) { r(24, PlayerInternal(), f) }
    assertTrue(e.cause is PlaybackFailure && f.isProcessed)
  }

  @Test fun firebaseTasks() {
    val o = FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").build()
    FirebaseApp.initializeApp(app, o, "g")
    val d = TaskCompletionSource<Any?>()
    // Tag 25 must delete app "g", tag 26 must build a per-channel map of constants from the app,
    // and tag 27 must clear the listener map, each completing its task.
    r(25, "g", d)
    assertTrue(d.task.isSuccessful)
    assertThrows(IllegalStateException::class.java) { FirebaseApp.getInstance("g") }
    FlutterFirebasePluginRegistry.constantsByChannel["c"] = { it.name }
    val k = TaskCompletionSource<Any?>()
    r(26, FirebaseApp.initializeApp(app, o, "t"), k)
    assertEquals(mapOf("c" to "t"), k.task.result)
    val p = FirebaseRemoteConfigPlugin().apply { listenersMap["t"] = s }
    val c = TaskCompletionSource<Any?>()
    r(27, p, c)
    assertTrue(c.task.isSuccessful && p.listenersMap.isEmpty())
  }
}
