// Stand-in for Tika's ExternalEmbedder: it feeds the input into the external tool's stream.
package org.apache.tika.embedder

import java.io.InputStream
import java.io.OutputStream

object ExternalEmbedder {
    /** Copies [input] into the tool's [output]. */
    @JvmStatic
    fun copyStream(input: InputStream, output: OutputStream) {
        input.copyTo(output)
    }
}
