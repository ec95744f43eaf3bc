// Stand-in for Flutter's PlatformViewsController: the work it defers until the views are ready.
package io.flutter.plugin.platform

class PlatformViewsController {
    val deferredWork = ArrayList<Runnable>()

    companion object {
        /** Runs the deferred work in order and clears it. */
        @JvmStatic
        fun runDeferredWork(controller: PlatformViewsController) {
            controller.deferredWork.forEach { it.run() }
            controller.deferredWork.clear()
        }
    }
}
