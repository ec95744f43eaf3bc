package R

// TEMP placeholder for branch 0.
class FontMetadataLoader {
    val lock = Any()
    var executor: java.util.concurrent.ThreadPoolExecutor? = null

    fun load(relay: LoadCallbackRelay): Unit = TODO()
}
