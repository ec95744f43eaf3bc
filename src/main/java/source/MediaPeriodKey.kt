package source

/** Identifies a media period by its uid; an ad group index other than -1 marks a sub-period. */
data class MediaPeriodKey(val uid: Any, val adGroupIndex: Int = -1) {
    fun isSubPeriod(): Boolean = adGroupIndex != -1
}
