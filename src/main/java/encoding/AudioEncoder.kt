package encoding

import java.io.FileOutputStream

/** Writes the PCM it gets, as it is, to the file at [path]. */
class AudioEncoder(private val path: String) {
    private var out: FileOutputStream? = null

    fun start() {
        out = FileOutputStream(path)
    }

    fun encode(bytes: ByteArray) {
        out!!.write(bytes)
    }

    fun stop() {
        out?.close()
        out = null
    }
}
