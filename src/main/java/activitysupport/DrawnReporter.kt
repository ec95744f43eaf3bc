package activitysupport

/** Tells its owner, through [reportToOwner], that the content is fully drawn. */
class DrawnReporter(private val reportToOwner: Runnable) {
    companion object {
        @JvmStatic
        fun dispatch(reporter: DrawnReporter) {
            reporter.reportToOwner.run()
        }
    }
}
