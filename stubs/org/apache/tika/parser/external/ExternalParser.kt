// Stand-in for Apache Tika's ExternalParser: runs a tool, reads metadata from its output and drains
// its streams.
package org.apache.tika.parser.external

import java.io.InputStream
import java.io.OutputStream
import java.util.regex.Pattern

import org.apache.tika.metadata.Metadata

class ExternalParser {
    /** Each pattern's first group (else the whole line) in an output line becomes a value of the name. */
    var metadataPatterns: Map<Pattern, String> = emptyMap()

    companion object {
        /** Reads the tool's output [stream] line by line into [metadata]. */
        @JvmStatic
        fun extractMetadata(parser: ExternalParser?, stream: InputStream?, metadata: Metadata?) {
            stream!!.bufferedReader().forEachLine { line ->
                for ((pattern, name) in parser!!.metadataPatterns) {
                    val m = pattern.matcher(line)
                    if (m.find()) metadata!!.add(name, if (m.groupCount() > 0) m.group(1) else m.group())
                }
            }
        }

        /** Reads the tool's stream to its end, dropping what it gives, and closes it. */
        @JvmStatic
        fun ignoreStream(stream: InputStream) {
            stream.use { it.copyTo(OutputStream.nullOutputStream()) }
        }
    }
}
