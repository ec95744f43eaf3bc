/*
 * Runs one of many two-argument deferred actions, picked by an integer tag. Most of them carry
 * results and events from worker threads to Flutter channels, player analytics listeners, a
 * recorder loop, session bookkeeping, or Room and WorkManager helpers. The primary constructor
 * stores the tag and two untyped arguments. run() casts each argument to the types that tag needs,
 * so a wrong pairing shows up as a ClassCastException only when the runnable executes. The
 * secondary constructor fixes the tag at 3 for format reports. Tags outside 0 to 28 go to the else
 * branch, which reports a renderer event together with a counter set.
 */
package plugin.tasks

import activitysupport.BackDispatcher
import activitysupport.BackInvokerSupport

import analytics.TaggedListenerEvent

import android.content.Intent
import android.media.MediaFormat
import android.util.Log

import androidx.fragment.app.FragmentActivity
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.Util
import androidx.room.TransactionExecutor
import androidx.work.impl.StartStopToken
import androidx.work.impl.background.greedy.TimeLimiter
import androidx.work.impl.constraints.trackers.ConstraintTracker

import app.lifecycle.AppLifecycleHolder

import audio.AudioCapture
import audio.RecorderState

import bridge.ChannelOwner
import bridge.ResultWrapper

import callbacks.IntReceiver

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

import common.Checks
import common.IntSource

import dev.fluttercommunity.plus.androidalarmmanager.AlarmService
import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver

import encoding.AudioEncoder

import io.flutter.plugin.common.EventChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.flutter.plugins.firebase.firebaseremoteconfig.ConfigUpdateForwarder
import io.flutter.plugins.firebase.firebaseremoteconfig.FirebaseRemoteConfigPlugin

import java.io.InputStream
import java.io.OutputStream
import java.util.Arrays
import java.util.HashSet
import java.util.concurrent.CountDownLatch

import media.MediaTimeline
import media.ReportedState

import org.apache.tika.embedder.ExternalEmbedder
import org.json.JSONObject

import player.CompositeTimeline
import player.CounterSet
import player.FormatDetails
import player.PlaybackFailure
import player.PlaybackStateUpdate
import player.PlayerEngine
import player.PlayerInternal
import player.QueuedMessage
import player.ReportedStateEvent

import recorder.RecordThread

import render.RendererEventDispatcher

import session.SessionClient
import session.SessionInfo
import session.SessionManager
import session.SessionQueue

import source.MediaPeriodKey

import streams.AudioStreamHandler
import streams.StateStreamHandler

import strictmode.PolicyViolation

import support.EventInvocation

/**
 * Both arguments may be null. Tags 19 and 22 take their main object from second rather than first.
 */
class TriTaggedRunnable(val tag: Int, val first: Any?, val second: Any?): Runnable {

  /**
   * The third argument is accepted but never stored, so this is the same as TriTaggedRunnable(3,
   * first, second).
   */
  constructor(first: RendererEventDispatcher, second: Format, third: FormatDetails): this(3, first, second)

  override fun run() {
    when(tag) {
      0 -> {
        (first as ResultWrapper).also {
          // second is passed on untouched and may be null.
          it.result.success(second)
        }
      }
      1 -> {
        ExternalEmbedder.copyStream(first as InputStream, second as OutputStream)
      }
      2 -> {
        (first as RendererEventDispatcher).let{
          Util.SDK_INT
          val engine = it.listener.engine
          val state = second as ReportedState
          // The state is stored on the engine before the send, so the engine already holds it when
          // event 25 goes out.
          engine.reportedState = state
          engine.listeners.send(25, ReportedStateEvent(state))
        }
      }
      3 -> {
        (first as RendererEventDispatcher).also {
          Util.SDK_INT
          it.listener.let {
            val format = second as Format
            val engine = it.engine
            // The format is recorded before the analytics event is sent with the reading-period
            // event time.
            engine.currentFormat = format
            val collector = engine.analytics
            collector.sendEvent(collector.readingEventTime(), 1017, TaggedListenerEvent(25))
          }
        }
      }
      4 -> {
        (first as RendererEventDispatcher).also {
          val counters = second as CounterSet
          synchronized(counters) {}
          Util.SDK_INT
          it.listener.let { listener ->
            val engine = listener.engine
            val collector = engine.analytics
            // The event time is resolved for the period currently being read. currentFormat is
            // cleared only after the event is sent.
            val eventTime = collector.eventTimeFor(collector.periodTracker.readingPeriodId as MediaPeriodKey)
            collector.sendEvent(eventTime, 1020, EventInvocation(eventTime, counters, 22))
            engine.currentFormat = null
          }
        }
      }
      5 -> {
        (first as RecordThread).also {
          val listener = it.listener
          // The latch is counted down once after startup succeeds and again in the finally. A
          // failure before startup therefore still releases whoever waits on it.
          val mediaMuxerStarted = second as CountDownLatch
          try {
            try {
              // Setup follows this order: select the encoder, create and start the capture, store
              // and start the encoder, then notify and release the latch.
              val selector = it.encoderSelector()
              val config = it.config
              val pair = selector.selectEncoder(config, it)
              val encoder = pair.component1() as AudioEncoder
              val format = pair.component2() as MediaFormat
              val capture = AudioCapture(config, format)
              it.capture = capture
              capture.record.startRecording()
              it.encoder = encoder
              encoder.start()
              it.notifyStarted()
              mediaMuxerStarted.countDown()

              while (it.isRunning()) {
                // While paused with an encoder present, the loop reports PAUSE once and blocks.
                // After resuming it re-checks isRunning before reading again.
                if (it.encoder != null && it.paused.get()) {
                  listener.stateCallback.onStateChanged(RecorderState.PAUSE)
                  // blocks until recording resumes
                  it.resumeSignal.acquire()
                  continue
                }
                val bytes = it.capture!!.read()
                // Empty reads are skipped and never reach the encoder.
                if (bytes.size == 0) {
                  continue
                }
                it.encoder!!.encode(bytes)
              }
            } catch (e: Exception) {
              // Only Exception subclasses reach onFailure. Other throwables skip it but still pass
              // through the finally.
              listener.onFailure(e)
            }
          } finally {
            mediaMuxerStarted.countDown()
            // release() runs whether the loop ended normally or failed.
            it.release()
          }
        }
      }
      6 -> {
        (first as ResultWrapper).let{
          it.result.success(second)
        }
      }
      7 -> {
        (first as ChannelOwner).also{
          // With no channel, the error is dropped. Otherwise the JSON goes out as its string form.
          it.channel?.invokeMethod("notifyError", (second as JSONObject).toString())
        }
      }
      8 -> {
        (first as AudioStreamHandler).also {
          // Each stream handler below silently drops its value when no event sink is attached.
          it.eventSink?.success(second as ByteArray)
        }
      }
      9 -> {
        (first as StateStreamHandler).also {
          it.eventSink?.success((second as RecorderState).code)
        }
      }
      10 -> {
        (first as StateStreamHandler).also {
          // Sends error code "-1" with the exception's message, and the exception itself as
          // details.
          it.eventSink?.error("-1", (second as Exception).message, second)
        }
      }
      11 -> {
        (first as AppLifecycleHolder).let{
          it.result.success(second)
        }
      }
      12 -> {
        (first as SessionClient).also {
          val info = second as SessionInfo
          // onActivate runs before the session is assigned, and onChanged runs after.
          info.onActivate.run()
          it.session = info
          it.onChanged.run()
        }
      }
      13 -> {
        (first as SessionManager).also {
          val updatedTarget = second as SessionClient
          synchronized(it) {
            // The snapshot is taken before updatedTarget is added. The loop below therefore
            // refreshes it a second time only if it was already active.
            val snapshot = HashSet(it.activeClients)
            it.pendingClients.remove(updatedTarget)
            it.activeClients.add(updatedTarget)

            val session = updatedTarget.session
            val handle = session?.handle
            // the key is dropped unless the session's queue is still busy
            if (session == null || handle == null || !(handle.owner as SessionQueue).isBusy()) {
              val current = updatedTarget.session
              // The key is removed only when the current session has a non-null key.
              if (current?.key() != null) {
                it.sessionsByKey.remove(updatedTarget.session?.key())
              }
            }
            // All refreshes run while holding the manager's lock.
            it.refresh(updatedTarget)

            for (entry in snapshot) {
              it.refresh(entry)
            }
          }
        }
      }
      14 -> {
        val violation = second as PolicyViolation
        // The violation is logged and then rethrown, so this branch always ends run() with that
        // exception.
        Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + (first as String), violation)
        throw violation
      }
      15 -> {
        (first as Runnable).also {
          val executor = second as TransactionExecutor
          // executor.scheduleNext() runs whether or not the runnable throws. Tag 22 does the same
          // with the two arguments swapped.
          try {
            it.run()
          } finally {
            executor.scheduleNext()
          }
        }
      }
      16 -> {
        // Tags 16 to 20 and 25 to 28 only forward both arguments to a static helper.
        TimeLimiter.stopWork(first as TimeLimiter, second as StartStopToken)
      }
      17 -> {
        ConstraintTracker.notifyListeners(first as List<*>, second as ConstraintTracker<*>)
      }
      18 -> {
        BackInvokerSupport.addObserverForBackInvoker(first as FragmentActivity, second as BackDispatcher)
      }
      19 -> {
        (second as CountDownLatch).let {
          AlarmService.handleIntent(first as Intent, it)
        }
      }
      20 -> {
        ConnectivityBroadcastReceiver.sendEvent(first as ConnectivityBroadcastReceiver, second as List<*>)
      }
      21 -> {
        (first as IntSource).read().let{
          (second as IntReceiver).let { result ->
            result.receive(it)
          }
        }
      }
      22 -> {
        (second as Runnable).also {
          val executor = first as TransactionExecutor
          try {
            it.run()
          } finally {
            executor.scheduleNext()
          }
        }
      }
      23 -> {
        (first as PlayerEngine).also {
          val update = second as PlaybackStateUpdate
          // An update is applied only when the pending acknowledgements reach zero. For example,
          // with 2 pending and an update carrying 1, the count drops to 1 and the method returns.
          // The next such update brings it to 0 and is applied.
          it.pendingOperationAcks -= update.operationAcks
          val pendingOperationAcks = it.pendingOperationAcks
          // The discontinuity is recorded before the early return, so it carries over to the later
          // update that does get applied.
          if (update.hasDiscontinuity) {
            it.pendingDiscontinuityReason = update.discontinuityReason
            it.pendingDiscontinuity = true
          }

          if (pendingOperationAcks != 0) return
          val newState = update.state
          val timeline: MediaTimeline = newState.timeline

          // Going from a non-empty timeline to an empty one resets the masking index and position.
          if (!it.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
            it.maskingIndex = C.INDEX_UNSET
            it.maskingPosition = 0L
          }
          if (!timeline.isEmpty()) {
            val timelines = Arrays.asList(*(timeline as CompositeTimeline).childTimelines)
            // Child timelines are matched to holders by index, and checkState requires the counts
            // to be equal.
            Assertions.checkState(timelines.size == it.holders.size)
            for (i in 0 until timelines.size) {
              it.holders[i].timeline = timelines[i]
            }
          }
          var positionDiscontinuity = true
          val discontinuityPosition: Long
          if (it.pendingDiscontinuity) {
            // The same period with a requested position equal to the current position means no
            // position discontinuity.
            if (newState.periodId.equals(it.playbackInfo.periodId) &&
              newState.requestedPosition == it.playbackInfo.position) {
              positionDiscontinuity = false
            }
            if (positionDiscontinuity) {
              discontinuityPosition =
                if (!timeline.isEmpty() && !newState.periodId.isSubPeriod()) {
                  newState.periodId.let { mediaPeriodId ->
                    val period = it.period
                    timeline.lookupPeriod(
                      mediaPeriodId.uid,
                      period
                    )
                    newState.requestedPosition + period.offset
                  }
                } else {
                  newState.requestedPosition
                }
            } else {
              discontinuityPosition = C.TIME_UNSET
            }
          } else {
            discontinuityPosition = C.TIME_UNSET
            positionDiscontinuity = false
          }
          // The pending flag is cleared once consumed. The pending reason is left as it is.
          it.pendingDiscontinuity = false
          it.updatePlaybackInfo(
            newState,
            Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE,
            positionDiscontinuity,
            it.pendingDiscontinuityReason,
            discontinuityPosition,
            C.INDEX_UNSET
          )
        }
      }
      24 -> {
        (second as QueuedMessage).let { message ->
          (first as PlayerInternal).let{
            try {
              synchronized(message) {}
              try {
                // markProcessed(true) sits in a finally, so the message is marked processed even
                // when its handler throws.
                message.target.handleMessage(message.type, message.payload)
              } finally {
                message.markProcessed(true)
              }
            } catch (e: PlaybackFailure) {
              // Only PlaybackFailure is logged and wrapped in a RuntimeException. Other exceptions
              // propagate unwrapped.
              Checks.logError(
                "ExoPlayerImplInternal",
                "Unexpected error delivering message on external thread.",
                e
              )
              throw RuntimeException(e)
            }
          }
        }
      }
      25 -> {
        FlutterFirebaseCorePlugin.deleteApp(first as String, second as TaskCompletionSource<*>)
      }
      26 -> {
        FlutterFirebasePluginRegistry.completeWithPluginConstants(first as FirebaseApp, second as TaskCompletionSource<*>)
      }
      27 -> {
        FirebaseRemoteConfigPlugin.removeEventListeners(
          first as FirebaseRemoteConfigPlugin,
          second as TaskCompletionSource<*>
        )
      }
      28 -> {
        ConfigUpdateForwarder.sendUpdatedKeys(
          first as EventChannel.EventSink,
          second as ArrayList<Any?>
          )
      }
      else -> {
        (first as RendererEventDispatcher).also {
          val counters = second as CounterSet
          synchronized(counters) {}
          val listener = it.listener
          Util.SDK_INT
          val collector = listener.engine.analytics
          // The event time again comes from the reading period, with a fixed listener event.
          collector.sendEvent(collector.eventTimeFor(collector.periodTracker.readingPeriodId as MediaPeriodKey), 1013, TaggedListenerEvent(23))
        }
      }
    }
  }
}
