// Stand-in for Tika's ExternalParser, which runs an outside tool and reads its streams.
package org.apache.tika.parser.external

import java.io.InputStream
import java.io.OutputStream

class ExternalParser {
    companion object {
        /** Reads the tool's stream to its end, dropping what it gives, and closes it. */
        @JvmStatic
        fun a(stream: InputStream) {
            stream.use { it.copyTo(OutputStream.nullOutputStream()) }
        }
    }
}
