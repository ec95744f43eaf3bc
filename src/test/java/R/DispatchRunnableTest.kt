package R

import analytics.EventCollector
import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.core.app.SharedElementCallback
import androidx.fragment.app.D0_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.f_2
import androidx.fragment.app.n_2
import androidx.work.WorkerParameters
import androidx.work.impl.Processor
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncherImpl
import androidx.work.impl.WorkerWrapper
import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import io.flutter.plugin.common.MethodChannel
import items.*
import lists.FrozenListBuilder
import media.MediaTimeline
import messaging.ChannelHost
import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.external.ExternalParser
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import player.PlaybackState
import player.PlayerEngine
import playback.PlaybackHost
import source.PeriodId
import work.WorkId
import xyz.luan.audioplayers.AudioplayersPlugin
import xyz.luan.audioplayers.player.WrappedPlayer

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val calls = ArrayList<Any?>()
    private val channel = MethodChannel("c") { m, a -> calls.add(m to a) }
    private fun run(a: Any?, b: Any?, c: Any?, flag: Int) = DispatchRunnable(a, b, c, flag).run()

    @Test
    fun channelInvokesOnlyWhenAttached() {
        val host = ChannelHost()
        run(host, "m", 1, 1)
        host.channel = channel
        run(host, "m", 2, 1)
        assertEquals(listOf("m" to 2), calls)
    }

    @Test
    fun fragmentTransitions() {
        val container = FrameLayout(RuntimeEnvironment.getApplication())
        val view = View(container.context)
        container.addView(view)
        container.startViewTransition(view)
        container.removeView(view)
        val effect = f_2(f_2.Operation(f_2.Owner()))
        run(container, view, effect, 2)
        assertNull(view.parent)
        assertTrue(effect.completed)

        class Frag : Fragment() {
            override fun getEnterTransitionCallback(): SharedElementCallback? = null.also { calls.add(this) }
        }
        val inFrag = Frag()
        val outFrag = Frag()
        run(D0_2(inFrag), D0_2(outFrag), n_2(true), 3)
        run(D0_2(inFrag), D0_2(outFrag), n_2(false), 3)
        assertEquals(listOf(outFrag, inFrag), calls)

        val activity = Robolectric.setupActivity(Activity::class.java)
        activity.setContentView(view, FrameLayout.LayoutParams(30, 40).apply { setMargins(5, 6, 0, 0) })
        shadowOf(Looper.getMainLooper()).idle()
        val rect = Rect()
        run(null, view, rect, 4)
        val at = IntArray(2).also { activity.findViewById<View>(android.R.id.content).getLocationOnScreen(it) }
        assertEquals(Rect(at[0] + 5, at[1] + 6, at[0] + 35, at[1] + 46), rect)
    }

    @Test
    fun workFinishesAndStarts() {
        val processor = Processor()
        val id = WorkId("w")
        val wrapper = WorkerWrapper(id, null)
        processor.running[id] = wrapper
        run(processor, id, wrapper, 5)
        assertTrue(processor.running.isEmpty())
        val extras = WorkerParameters.RuntimeExtras()
        run(WorkLauncherImpl(processor), StartStopToken(id), extras, 6)
        assertSame(extras, processor.running[id]!!.runtimeExtras)
    }

    @Test
    fun remoteConfigAndFirebasePlugins() {
        val container = ConfigContainer(mapOf("k" to 1))
        run(BiConsumer<String, ConfigContainer> { k, c -> calls.add(k to c) }, "k", container, 7)
        assertEquals(listOf("k" to container), calls)

        val options = FirebaseOptions.Builder().setApiKey("key").setApplicationId("1:2:android:3").setProjectId("p").build()
        val app = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), options, "a")
        val done = { tcs: TaskCompletionSource<Any?> -> tcs.task.result }
        val details = TaskCompletionSource<Any?>().also { run(null, app, it, 9) }
        assertEquals(mapOf("apiKey" to "key", "appId" to "1:2:android:3", "projectId" to "p", "messagingSenderId" to null, "storageBucket" to null),
            (done(details) as Map<*, *>)["options"])
        assertEquals("a", (done(details) as Map<*, *>)["name"])

        val defaulted = TaskCompletionSource<Any?>().also { run(mapOf("x" to "y"), FirebaseRemoteConfig.getInstance(app), it, 10) }
        assertTrue(defaulted.task.isSuccessful)
        val config = TaskCompletionSource<Any?>().also { run(app, null, it, 11) }
        assertEquals(mapOf("x" to "y"), done(config))
    }

    @Test
    fun externalParserReadsOutput() {
        val parser = ExternalParser().apply { metadataPatterns = mapOf(java.util.regex.Pattern.compile("^Title: (.*)") to "title") }
        val metadata = Metadata()
        run(parser, "Title: A\nOther\nTitle: B\n".byteInputStream(), metadata, 12)
        assertArrayEquals(arrayOf("A", "B"), metadata.getValues("title"))
    }

    private fun source(entry: Any?) = object : ItemSource {
        override fun findEntry() = entry
        override fun getIndex() = 3
    }

    @Test
    fun itemLabelEntryAndRefresh() {
        val state = ItemState(ItemPresenter())
        val presenter = state.presenter
        run(ItemTask(ItemHolder(state)), "a", source("e"), 13)
        assertEquals("a", state.label)
        assertEquals(mapOf(3 to "e"), presenter.registry.cache.byIndex)
        assertTrue(presenter.changed)
        assertEquals(listOf("e"), presenter.shown)
        // No entry: cache and flag stay, refresh still runs.
        presenter.changed = false
        presenter.registry.cache.byIndex[1] = "d"
        run(ItemTask(ItemHolder(state)), "b", source(null), 13)
        assertEquals("b", state.label)
        assertFalse(presenter.changed)
        assertEquals(listOf("d", "e"), presenter.shown)
    }

    private val p1 = PeriodId("p1")
    private val p2 = PeriodId("p2")
    private val collector = EventCollector()
    private val timeline = MediaTimeline(mapOf("p2" to 0L))
    private val tracker = collector.periodTracker

    init {
        collector.player = PlayerEngine(collector).apply { playbackInfo = PlaybackState(timeline, p2, 0L, 0L) }
    }

    @Test
    fun playbackQueueUpdate() {
        run(PlaybackHost(collector), FrozenListBuilder().add(p1).add(p2), p2, 8)
        assertEquals(listOf(p1, p2), tracker.queue)
        assertEquals(listOf(p1, p2, p2, timeline), listOf(tracker.playingId, tracker.readingPeriodId, tracker.currentId, tracker.timeline))
    }

    @Test
    fun emptyQueueKeepsIdsAndSetCurrent() {
        tracker.playingId = p1
        tracker.readingPeriodId = p1
        tracker.currentId = p1
        run(PlaybackHost(collector), FrozenListBuilder(), p2, 8)
        assertTrue(tracker.queue.isEmpty())
        assertEquals(listOf(p1, p1, p1, timeline), listOf(tracker.playingId, tracker.readingPeriodId, tracker.currentId, tracker.timeline))
    }

    @Test
    fun audioPluginPassesLog() {
        run(WrappedPlayer("p"), AudioplayersPlugin(channel), "hi", 99)
        assertEquals(listOf("audio.onLog" to mapOf("playerId" to "p", "value" to "hi")), calls)
    }
}
