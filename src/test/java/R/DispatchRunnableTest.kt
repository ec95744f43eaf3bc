/*
 * Exercises DispatchRunnable, whose fourth argument picks which of many unrelated actions it
 * performs on the other three, and checks each action's effect on the objects it touched. Every
 * test goes through run, which builds a fresh runnable and runs it at once on the test thread
 * under Robolectric. Several tests compare the shared calls log whole, so the order of steps
 * inside a test matters.
 */
package R

import analytics.EventCollector
import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.*
import androidx.work.WorkerParameters
import androidx.work.impl.*
import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.*
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import emoji.EmojiMetadataRepo
import io.flutter.plugin.common.MethodChannel
import items.*
import java.nio.ByteBuffer
import java.util.concurrent.*
import com.google.common.collect.ImmutableList
import media.MediaTimeline
import messaging.ChannelHost
import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.external.ExternalParser
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import player.*
import playback.PlaybackHost
import plugin.tasks.FontFixture
import source.MediaPeriodKey
import startup.EmojiFontLoader
import work.WorkId
import xyz.luan.audioplayers.AudioplayersPlugin
import xyz.luan.audioplayers.player.WrappedPlayer

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val calls = ArrayList<Any?>()
    /**
     * Each call made on ch is logged as a method and argument pair, so the tests can see what
     * would reach Dart.
     */
    private val ch = MethodChannel("c") { m, a -> calls.add(m to a) }
    private val app = RuntimeEnvironment.getApplication()
    private fun run(a: Any?, b: Any?, c: Any?, n: Int) = DispatchRunnable(a, b, c, n).run()

    @Test
    fun emojiFont() {
        // Logs itself and runs the task inline, so the load has finished by the time shutdown is
        // checked.
        fun load() = object : ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue()) {
            override fun execute(r: Runnable) { calls.add(this); r.run() }
        }.also { calls.clear(); run(EmojiFontLoader(app), FontFixture.callback(calls), it, 0); assertTrue(it.isShutdown) }
        load()
        // The executor is absent from the log, so the failure is reported before anything is
        // executed.
        assertEquals("EmojiCompat font provider not available on this device.", (calls.single() as Throwable).message)
        FontFixture.provide()
        val e = load()
        // The executor comes first because execute logs itself before running the task that
        // delivers the repo with bytes 7 and 8.
        assertEquals(listOf(e, ByteBuffer.wrap(byteArrayOf(7, 8))), calls.map { (it as? EmojiMetadataRepo)?.metadata ?: it })
    }

    @Test
    fun channel() {
        val h = ChannelHost()
        // With no channel attached yet, this call reaches nobody; only the one after attaching is
        // logged.
        run(h, "m", 1, 1)
        h.channel = ch
        run(h, "m", 2, 1)
        assertEquals(listOf("m" to 2), calls)
    }

    @Test
    fun fragments() {
        val v = View(app)
        // Calling startViewTransition before removeView keeps v's parent set until the transition
        // ends, so v.parent turns null only when tag 2 ends it.
        val box = FrameLayout(app).apply { addView(v); startViewTransition(v); removeView(v) }
        val fx = SpecialEffect(SpecialEffect.Operation(SpecialEffect.Owner()))
        run(box, v, fx, 2)
        assertNull(v.parent)
        assertTrue(fx.completed)
        class Frag : Fragment() { override fun getEnterTransitionCallback() = null.also { calls.add(this) } }
        val (i, o) = List(2) { Frag() }
        run(SpecialEffectsController.Operation(i), SpecialEffectsController.Operation(o), TransitionEffect(true), 3)
        run(SpecialEffectsController.Operation(i), SpecialEffectsController.Operation(o), TransitionEffect(false), 3)
        // The flag picks whose enter transition callback is asked: true asks o, false asks i.
        assertEquals(listOf(o, i), calls)
        val a = Robolectric.setupActivity(Activity::class.java)
        a.setContentView(v, FrameLayout.LayoutParams(30, 40).apply { setMargins(5, 6, 0, 0) })
        // Idling the main looper lets layout run, so v has a position on screen.
        shadowOf(Looper.getMainLooper()).idle()
        val r = Rect()
        run(null, v, r, 4)
        val at = IntArray(2).also { a.findViewById<View>(android.R.id.content).getLocationOnScreen(it) }
        // With 30 by 40 params and margins of 5 and 6, the expected bounds are the content origin
        // plus 5 and 6, out to plus 35 and 46.
        assertEquals(Rect(at[0] + 5, at[1] + 6, at[0] + 35, at[1] + 46), r)
    }

    @Test
    fun work() {
        val p = Processor()
        val id = WorkId("w")
        val w = WorkerWrapper(id, null).also { p.running[id] = it }
        run(p, id, w, 5)
        assertTrue(p.running.isEmpty())
        val x = WorkerParameters.RuntimeExtras()
        run(WorkLauncherImpl(p), StartStopToken(id), x, 6)
        // Tag 6 starts the token's work, and the new wrapper carries the extras passed in.
        assertSame(x, p.running[id]!!.runtimeExtras)
    }

    @Test
    fun firebase() {
        val cc = ConfigContainer(mapOf("k" to 1))
        run(BiConsumer<String, ConfigContainer> { k, c -> calls.add(k to c) }, "k", cc, 7)
        assertEquals(listOf("k" to cc), calls)
        val o = FirebaseOptions.Builder().setApiKey("key").setApplicationId("1:2:android:3").setProjectId("p").build()
        val fa = FirebaseApp.initializeApp(app, o, "a")
        // Works only because run is synchronous; reading result from a task that is still pending
        // throws.
        fun res(f: Any?, s: Any?, n: Int) = TaskCompletionSource<Any?>().also { run(f, s, it, n) }.task.result
        val d = res(null, fa, 9) as Map<*, *>
        // Options that were never set come out as null entries.
        assertEquals(mapOf("apiKey" to "key", "appId" to "1:2:android:3", "projectId" to "p", "messagingSenderId" to null, "storageBucket" to null), d["options"])
        assertEquals("a", d["name"])
        res(mapOf("x" to "y"), FirebaseRemoteConfig.getInstance(fa), 10)
        // The map handed over with the remote config in tag 10 is what tag 11 gives back for the
        // same app.
        assertEquals(mapOf("x" to "y"), res(fa, null, 11))
    }

    @Test
    fun externalParser() {
        val p = ExternalParser().apply { metadataPatterns = mapOf("^Title: (.*)".toPattern() to "title") }
        val m = Metadata()
        run(p, "Title: A\nOther\nTitle: B\n".byteInputStream(), m, 12)
        // The pattern is matched line by line, so both title lines add a value, in order, and the
        // line reading Other adds nothing.
        assertArrayEquals(arrayOf("A", "B"), m.getValues("title"))
    }

    @Test
    fun itemLabel() {
        val s = ItemState(ItemPresenter())
        val p = s.presenter
        fun go(l: String, e: Any?) = run(ItemTask(ItemHolder(s)), l, object : ItemSource {
            override fun findEntry() = e
            override fun getIndex() = 3
        }, 13)
        go("a", "e")
        assertEquals("a", s.label)
        assertEquals(mapOf(3 to "e"), p.registry.cache.byIndex)
        assertTrue(p.changed)
        assertEquals(listOf("e"), p.shown)
        p.changed = false
        p.registry.cache.byIndex[1] = "d"
        // A null entry still sets the label and refreshes shown, now including the entry put in
        // directly at index 1, but leaves the cache untouched and changed false.
        go("b", null)
        assertEquals("b", s.label)
        assertFalse(p.changed)
        assertEquals(listOf("d", "e"), p.shown)
    }

    @Test
    fun playbackQueue() {
        val (p1, p2) = listOf("p1", "p2").map(::MediaPeriodKey)
        val c = EventCollector()
        val tl = MediaTimeline(mapOf("p1" to 0L, "p2" to 5L))
        c.player = PlayerEngine(c).apply { playbackInfo = PlaybackState(tl, p2, 0L, 0L) }
        val t = c.periodTracker
        fun ids() = listOf(t.queue.toList(), t.playingId, t.readingPeriodId, t.currentId, t.timeline)
        run(PlaybackHost(c), ImmutableList.builder<Any>().add(p1).add(p2), p2, 8)
        // Playing takes the queue's first period, reading takes the third argument, and current is
        // p2 because the player's period is queued.
        assertEquals(listOf(listOf(p1, p2), p1, p2, p2, tl), ids())
        t.playingId = p1; t.readingPeriodId = p1; t.currentId = p1; t.timeline = null
        run(PlaybackHost(c), ImmutableList.builder<Any>(), p2, 8)
        // An empty queue leaves all three ids as they were, but the timeline is taken from the
        // player again.
        assertEquals(listOf(listOf<Any>(), p1, p1, p1, tl), ids())
    }

    @Test
    fun audioLog() {
        run(WrappedPlayer("p"), AudioplayersPlugin(ch), "hi", 99)
        // Tag 99 sends the text to Dart as an audio.onLog call with the player's id.
        assertEquals(listOf("audio.onLog" to mapOf("playerId" to "p", "value" to "hi")), calls)
    }
}
