/*
 * Packs fifteen deferred actions into one Runnable. The constructor stores up to three untyped
 * arguments and an integer selector. run() casts the arguments to the types its branch expects and
 * passes them on, either to a static helper or through a short sequence of field updates. A wrong
 * argument type fails with a ClassCastException only when run() executes, not at construction.
 * Nullable casts let null through to the target call.
 */
package R

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentTransition
import androidx.fragment.app.FragmentTransitionImpl
import androidx.fragment.app.SpecialEffect
import androidx.fragment.app.SpecialEffectsController
import androidx.fragment.app.TransitionEffect
import androidx.work.WorkerParameters
import androidx.work.impl.Processor
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncherImpl
import androidx.work.impl.WorkerWrapper

import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.collect.ImmutableList
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.firebaseremoteconfig.FirebaseRemoteConfigPlugin

import items.ItemSource
import items.ItemState
import items.ItemTask

import java.io.InputStream
import java.io.Serializable
import java.util.concurrent.ThreadPoolExecutor

import loading.LoadCallback

import messaging.ChannelHost

import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.external.ExternalParser

import playback.PlaybackHost

import source.MediaPeriodKey

import startup.EmojiFontLoader

import tracking.PeriodTracker

import work.WorkId

import xyz.luan.audioplayers.AudioplayersPlugin
import xyz.luan.audioplayers.player.WrappedPlayer

/**
 * Runs one of several deferred actions; [action] selects the action and the three arguments are its inputs.
 */
class DispatchRunnable(val firstArg: Any?, val secondArg: Any?, val thirdArg: Any?, action: Int) : Runnable {
    /**
     * Values 0 to 13 each pick their own branch. Every other value, negatives included, falls
     * through to the audio log branch at the end of run().
     */
    val action: Int = action

    override fun run() {
        // Within each branch, firstArg, secondArg and thirdArg are the inputs in the order the
        // target call takes them.
        when (action) {
            0 -> {
                val fontLoader = firstArg as EmojiFontLoader
                val callback = secondArg as LoadCallback?
                val executor = thirdArg as ThreadPoolExecutor?
                try {
                    // create() may return null when no font provider is found. That case is turned
                    // into an exception so that it ends in the same catch path as any other
                    // failure.
                    val config = androidx.emoji2.text.DefaultEmojiCompatConfig.create(fontLoader.context)
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val metadataLoader = config.metadataLoader
                    // The executor is assigned under the loader's own lock, and this happens
                    // before load() is called.
                    synchronized(metadataLoader.lock) {
                        metadataLoader.executor = executor
                    }
                    // The relay gets the same callback and executor that were given to this
                    // runnable.
                    config.metadataLoader.load(LoadCallbackRelay(callback, executor))
                } catch (e: Throwable) {
                    // Any failure, including the missing-provider exception above, is passed to
                    // the callback, and then the executor is shut down. Both must be non-null for
                    // this path to finish.
                    callback!!.onFailed(e)
                    executor!!.shutdown()
                }
            }
            1 -> {
                // With no channel attached, the method call is dropped without an error.
                val channel: MethodChannel? = (firstArg as ChannelHost).channel
                if (channel != null) {
                    channel.invokeMethod(secondArg as String?, thirdArg as Serializable?)
                }
            }
            2 -> {
                val container = firstArg as ViewGroup
                val effect = thirdArg as SpecialEffect
                // The view's pending transition is ended first, and only then is the effect
                // reported complete to the operation's owner.
                container.endViewTransition(secondArg as View?)
                effect.operation.owner.completeEffect(effect)
            }
            3 -> {
                val effects = thirdArg as TransitionEffect
                val inFragment = (firstArg as SpecialEffectsController.Operation).fragment
                val outFragment = (secondArg as SpecialEffectsController.Operation).fragment
                val isPop = effects.isPop
                val sharedElements = effects.sharedElementNames
                val transitionImpl = FragmentTransition.PLATFORM_IMPL
                // A pop takes the enter-transition callback from the second operation's fragment,
                // while any other transition takes it from the first operation's fragment.
                if (isPop) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
            }
            4 -> {
                val epicenter = thirdArg as Rect
                // Fills the given Rect with the on-screen bounds of the view.
                FragmentTransitionImpl.getBoundsOnScreen(secondArg as View?, epicenter)
            }
            5 -> {
                val workerWrapper = thirdArg as WorkerWrapper?
                Processor.removeFinishedWorker(firstArg as Processor?, secondArg as WorkId?, workerWrapper)
            }
            6 -> {
                val runtimeExtras = thirdArg as WorkerParameters.RuntimeExtras?
                WorkLauncherImpl.startWorkOnProcessor(firstArg as WorkLauncherImpl?, secondArg as StartStopToken?, runtimeExtras)
            }
            7 -> {
                val container = thirdArg as ConfigContainer?
                ConfigGetParameterHandler.notifyListener(firstArg as BiConsumer<*, *>?, secondArg as String?, container)
            }
            8 -> {
                val host = firstArg as PlaybackHost
                val periods = (secondArg as ImmutableList.Builder<*>).build()
                val collector = host.collector
                val player = collector.player!!
                val tracker = collector.periodTracker!!
                // The built periods replace the tracker's queue wholesale. For example, if the
                // periods are [A, B], the queue becomes [A, B].
                tracker.queue = ImmutableList.copyOf(periods)
                // With an empty list, playingId and readingPeriodId keep their old values.
                // Otherwise the first period, A in the example, becomes the playing id, and
                // thirdArg becomes the reading period.
                if (!periods.isEmpty()) {
                    tracker.playingId = periods.get(0) as MediaPeriodKey?
                    tracker.readingPeriodId = thirdArg as MediaPeriodKey
                }
                // An existing currentId is left alone. It is only computed when unset, from the
                // player, the new queue, the playing id and the tracker's timeline.
                if (tracker.currentId == null) {
                    tracker.currentId = PeriodTracker.resolveCurrent(
                        player,
                        tracker.queue,
                        tracker.playingId,
                        tracker.timeline
                    )
                }
                // This runs on every path, empty queue included, using the player's current
                // timeline.
                tracker.update(player.currentTimeline())
            }
            9 -> {
                val completion = thirdArg as TaskCompletionSource<*>?
                FlutterFirebaseCorePlugin.completeWithAppDetails(firstArg as FlutterFirebaseCorePlugin?, secondArg as FirebaseApp?, completion)
            }
            10 -> {
                val completion = thirdArg as TaskCompletionSource<*>?
                FirebaseRemoteConfigPlugin.setDefaults(firstArg as Map<*, *>?, secondArg as FirebaseRemoteConfig?, completion)
            }
            11 -> {
                val completion = thirdArg as TaskCompletionSource<*>?
                FirebaseRemoteConfigPlugin.completeWithConfigValues(firstArg as FirebaseApp?, secondArg as FirebaseRemoteConfigPlugin?, completion)
            }
            12 -> {
                val metadata = thirdArg as Metadata?
                ExternalParser.extractMetadata(firstArg as ExternalParser?, secondArg as InputStream?, metadata)
            }
            13 -> {
                val holder = (firstArg as ItemTask).holder
                val label = secondArg as String?
                val state = holder.target as ItemState
                // The label is stored before the lookup, so it is set whether or not an entry is
                // found.
                state.label = label
                val source = thirdArg as ItemSource
                val entry = source.findEntry()
                val presenter = state.presenter
                // A found entry is cached under the source's index, which replaces any earlier
                // entry at that index, and the presenter is flagged as changed. When nothing is
                // found, the cache and the flag stay as they were.
                if (entry != null) {
                    val registry = presenter.registry
                    val index = source.getIndex()
                    val cache = registry.cache
                    cache.byIndex.put(index, entry)
                    presenter.changed = true
                }
                // refresh() runs in both cases.
                presenter.refresh()
            }
            else -> {
                val text = thirdArg as String?
                AudioplayersPlugin.sendLog(firstArg as WrappedPlayer?, secondArg as AudioplayersPlugin?, text)
            }
        }
    }
}
