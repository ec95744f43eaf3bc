package player

import analytics.ListenerSet
import media.ReportedState

/** Gets the player's changes. */
fun interface PlayerListener {
    fun onReportedStateChanged(state: ReportedState)
}

/** Event 25: tells each player listener the new reported state. */
class ReportedStateEvent(val state: ReportedState) : ListenerSet.Event<PlayerListener> {
    override fun invoke(listener: PlayerListener) = listener.onReportedStateChanged(state)
}
