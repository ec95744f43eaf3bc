package media

/** A timeline of media periods: each period's uid with its offset in the window, in ms. */
open class MediaTimeline(val periodOffsets: Map<Any, Long> = emptyMap()) {

    class Period {
        var uid: Any? = null
        var offset: Long = 0L
    }

    fun isEmpty(): Boolean = periodOffsets.isEmpty()

    /** Fills [period] with the period of [uid], which must be in this timeline. */
    fun lookupPeriod(uid: Any, period: Period): Period {
        period.uid = uid
        period.offset = periodOffsets.getValue(uid)
        return period
    }
}
