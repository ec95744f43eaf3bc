/*
 * Runs one of many small deferred actions, picked by an integer tag, through a single Runnable
 * type, so callers can post work to a handler or executor without a class per action. The
 * constructor stores an untyped target and the tag. run() casts the target to the type that tag
 * expects and acts on it, so a target that does not match its tag fails with a ClassCastException
 * only when the runnable executes. Some tags only forward to a static helper. Others hold the
 * whole logic, such as loading emoji font metadata, draining a session queue, recreating an
 * activity or dispatching process lifecycle events.
 */
package plugin.tasks

import activitysupport.DeferredRunnableHolder
import activitysupport.DrawnReporter

import analytics.EventCollector
import analytics.TaggedListenerEvent

import android.app.Activity
import android.graphics.Typeface
import android.os.Build
import android.os.HandlerThread
import android.os.Trace
import android.provider.FontsContract

import androidx.core.app.ActivityRecreatorHandles
import androidx.core.app.LifecycleCheckCallbacks
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.ListenableFutureKt

import app.lifecycle.AppLifecycleHolder

import bridge.ResultWrapper

import cleanup.CleanupTarget

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.installations.FirebaseInstallations

import compat.PairTaskRunnable

import concurrent.CancellableTask

import countdown.PendingCountdown

import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver

import emoji.EmojiMetadataRepo

import fontrequest.FontRequestLoader

import idle.IdleTarget

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewsController
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import java.io.InputStream
import java.lang.reflect.Method

import media.UpdateReceiver

import metadata.FontMetadataParser

import org.apache.tika.parser.external.ExternalParser

import playback.UpdateTarget
import playback.UpdateTimer

import queue.QueuedTask

import render.PendingCounter

import session.SessionQueue

import tracing.TraceSupport

import typeface.FontFileMapper
import typeface.TypefaceFactory

/**
 * Tags 0 to 21 each have a branch. Any other tag falls to the else branch, which only casts the
 * target to IdleTarget.
 */
class TaggedRunnable(val target: Any?, val tag: Int): Runnable {
  override fun run() {
    when(tag) {
      0 -> {
        (target as MethodChannel.Result).notImplemented()
      }
      // Each run lowers pendingCount by exactly one, so 3 becomes 2.
      1 -> {
        (target as PendingCounter).pendingCount -= 1
      }
      2 -> {
        (target as ResultWrapper).result.notImplemented()
      }
      3 -> {
        (target as FontRequestLoader).let{
          // If the callback is already null when the task starts, nothing is fetched and the
          // loader is not cleaned up.
          synchronized(it.lock) {
            if (it.callback == null) {
              return
            }
          }
          // A throw anywhere in fetching, typeface creation, file mapping or metadata parsing
          // lands in the catch below, which reports onFailed and still calls cleanUp.
          try {
            val fontInfo = it.fetchFont()
            if (fontInfo.resultCode == FontsContract.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
              synchronized(it.lock) {
              }
            }
            // Any code other than OK throws, including the unavailable case just above. For
            // example, a code of 2 gives the message "fetchFonts result is not OK. (2)".
            if (fontInfo.resultCode != FontsContract.Columns.RESULT_CODE_OK) {
              throw RuntimeException("fetchFonts result is not OK. (" + fontInfo.resultCode + ")")
            }

            // reading it initialises the trace support class
            TraceSupport.level
            // The sections nest: buildTypeface is outer and MetadataRepo.create is inner. The
            // finally blocks close them in reverse order even on a throw, so begin and end calls
            // stay balanced.
            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
            val result = try {
              val typeface = TypefaceFactory.impl.createFromFontInfo(it.context, arrayOf(fontInfo), Typeface.NORMAL)
              val buffer = FontFileMapper.mmap(it.context, fontInfo.uri)
              // The repo needs both the typeface and the mapped buffer, so a null from either one
              // is turned into a failure.
              if (buffer == null || typeface == null) {
                throw RuntimeException("Unable to open file.")
              }
              Trace.beginSection("EmojiCompat.MetadataRepo.create")
              try {
                EmojiMetadataRepo(
                  typeface,
                  FontMetadataParser.parse(buffer)
                )
              } finally {
                Trace.endSection()
              }
            } finally {
              Trace.endSection()
            }
            // The callback is read again under the lock instead of reusing the first check. A
            // callback cleared while the font loaded outside the lock is therefore not called.
            synchronized(it.lock) {
              val callback = it.callback
              if (callback != null) {
                callback.onLoaded(result)
              }
            }
            it.cleanUp()
          } catch (e: Throwable) {
            synchronized(it.lock) {
              val callback = it.callback
              if (callback != null) {
                callback.onFailed(e)
              }
            }
            it.cleanUp()
          }
        }
      }
      4 -> {
        (target as AppLifecycleHolder).result.notImplemented()
      }
      5 -> {
        (target as SessionQueue).let {
          // Queued tasks run front to back. A task is removed only after its action returns, so
          // while it runs it still sits at index 0. The loop stops when the queue empties or a
          // task leaves activeOperation set. For example, with three tasks where the second starts
          // an operation, the first two run and are removed and the third waits.
          while(it.pendingTasks.isNotEmpty() && it.activeOperation == null) {
            (it.pendingTasks[0] as QueuedTask).action.run()
            it.pendingTasks.removeAt(0)
          }
        }
      }
      6 -> {
        (target as Activity).let{ activity ->
          if (!activity.isFinishing) {
            val sdkInt = Build.VERSION.SDK_INT
            // touching the class initialises its static state
            ActivityRecreatorHandles.activityThreadClass
            // From API 28 up, a plain recreate is used.
            if (sdkInt >= Build.VERSION_CODES.P) {
              activity.recreate()
            } else {
              // API 26 and 27 relaunch through the activity thread instead of a plain recreate
              val needsRelaunchCall = sdkInt == Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.O_MR1
              val relaunchMethod: Method? = ActivityRecreatorHandles.requestRelaunchActivityMethod
              // The relaunch path needs requestRelaunchActivity on API 26 and 27, and at least one
              // performStopActivity variant on every level below 28. Without them, control drops
              // to the plain recreate at the end.
              if ((!needsRelaunchCall || relaunchMethod != null) &&
                (ActivityRecreatorHandles.performStopActivity2ParamsMethod != null ||
                  ActivityRecreatorHandles.performStopActivity3ParamsMethod != null)) {
                try {
                  // The token and main thread are read reflectively. If either is null, or a read
                  // throws, control reaches the plain recreate below.
                  val token = ActivityRecreatorHandles.tokenField.get(activity)
                  val activityThread = if (token != null) ActivityRecreatorHandles.mainThreadField.get(activity) else null
                  if (token != null && activityThread != null) {
                    val application = activity.application
                    // The callbacks are registered before the relaunch. A tag-3 post carrying the
                    // callbacks and token goes out first. The tag-4 post carrying the application
                    // and callbacks is made on both the success and the failure path.
                    val callbacks = LifecycleCheckCallbacks(activity)
                    application.registerActivityLifecycleCallbacks(callbacks)

                    val handler = ActivityRecreatorHandles.mainHandler
                    handler.post(PairTaskRunnable(3, callbacks, token))
                    try {
                      if (needsRelaunchCall) {
                        relaunchMethod!!.invoke(activityThread,
                          token, null, null,
                          0, false, null, null,
                          false,
                          false
                        )
                      } else {
                        activity.recreate()
                      }
                    } catch (e: Throwable) {
                      handler.post(PairTaskRunnable(4, application, callbacks))
                      // This rethrow is caught by the outer catch, so a failed relaunch still ends
                      // in activity.recreate() below.
                      throw e
                    }
                    handler.post(PairTaskRunnable(4, application, callbacks))
                    // Returning here skips the fallback recreate after a successful relaunch or
                    // recreate.
                    return
                  }
                } catch (t: Throwable) {
                  // falls back to a plain recreate below
                }
              }
              activity.recreate()
            }
          }
        }
      }
      7 -> {
        (target as ProcessLifecycleOwner).let{
          // ON_PAUSE is dispatched only when resumedCounter is zero. ON_STOP needs startedCounter
          // to be zero and pauseSent to be set, so it is never sent before a pause has been
          // recorded.
          if (it.resumedCounter == 0) {
            // pauseSent is set before ON_PAUSE goes out and is checked by the ON_STOP test next.
            // With both counters at zero, one run dispatches ON_PAUSE and then ON_STOP.
            it.pauseSent = true
            it.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
          }

          if (it.startedCounter == 0 && it.pauseSent) {
            it.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            // With resumedCounter at 1, startedCounter at 0 and pauseSent false, neither event is
            // sent.
            it.stopSent = true
          }
        }
      }
      8 -> {
        ListenableFutureKt.cancel(target as CancellableTask)
      }
      9 -> {
        FirebaseInstallations.refreshToken(target as FirebaseInstallations)
      }
      10 -> {
        (target as DeferredRunnableHolder).let{
          val runnable: Runnable? = it.pendingRunnable
          // The holder is cleared only after the runnable returns, so a runnable that throws stays
          // pending.
          if (runnable != null) {
            runnable.run()
            it.pendingRunnable = null
          }
        }
      }
      11 -> {
        DrawnReporter.dispatch(target as DrawnReporter)
      }
      12 -> {
        ConnectivityBroadcastReceiver.sendEvent(target as ConnectivityBroadcastReceiver)
      }
      13 -> {
        PlatformViewsController.runDeferredWork(target as PlatformViewsController)
      }
      14 -> {
        FlutterFirebasePluginRegistry.completeWithoutResult(target as TaskCompletionSource<*>)
      }
      15 -> {
        (target as EventCollector).let{
          // The event is sent before the listeners are released, so it is still delivered to them.
          it.sendEvent(it.currentEventTime(), 1028, TaggedListenerEvent(5))
          it.listeners.release()
        }
      }
      16 -> {
        (target as UpdateTimer).let {
          // An elapsedTime of 300000 or more flags an update and resets the timer to 0. At 299999
          // nothing changes.
          if (it.elapsedTime >= 300000L) {
            (it.host.delegate as UpdateTarget).updateRequested = true
            it.elapsedTime = 0
          }
        }
      }
      17 -> {
        target as UpdateReceiver
        target.refresh()
      }
      18 -> {
        target as InputStream
        ExternalParser.ignoreStream(target)
      }
      19 -> {
        target as PendingCountdown
        target.let{
          synchronized(it.lock) {
            // A cancelled countdown ignores the tick completely.
            if(!it.cancelled) {
              it.remaining -= 1
              // From remaining 1, the tick reaches 0 and complete() runs. From 0, it reaches -1,
              // so an IllegalStateException is stored as the failure and complete() is not called.
              if(it.remaining <= 0) {
                if(it.remaining < 0) {
                  val e = IllegalStateException()
                  // This re-enters the monitor the thread already holds, which the JVM allows.
                  synchronized(it.lock) {
                    it.failure = e
                  }
                } else {
                  it.complete()
                }
              }
            }
          }
        }
      }
      20 -> {
        target as HandlerThread
        // quit() stops the thread's looper. Messages still queued are not processed.
        target.quit()
      }
      21 -> {
        target as CleanupTarget
        target.cleanup()
      }
      else -> {
        target as IdleTarget
      }
    }
  }
}
