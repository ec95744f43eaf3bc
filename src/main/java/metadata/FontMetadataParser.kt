package metadata

import java.io.IOException
import java.nio.ByteBuffer

/** Reads the emoji metadata out of an OpenType or TrueType font file. */
object FontMetadataParser {
    private const val META = 0x6d657461 // 'meta'
    private const val EMJI = 0x456d6a69 // 'Emji'

    /**
     * The data of the 'Emji' entry of the font's 'meta' table. Throws IOException when [buffer]
     * isn't a font or holds no emoji metadata.
     */
    @JvmStatic
    fun parse(buffer: ByteBuffer): ByteBuffer {
        val font = buffer.duplicate()
        try {
            val version = font.getInt(0)
            if (version != 0x00010000 && version != 0x4f54544f && version != 0x74727565) {
                throw IOException("Not a font file")
            }
            // table records of 16 bytes (tag, checksum, offset, length) follow the 12-byte header
            for (i in 0 until font.getShort(4).toInt()) {
                val record = 12 + 16 * i
                if (font.getInt(record) != META) continue
                val meta = font.getInt(record + 8)
                // data maps of 12 bytes (tag, offset from the table, length) follow 16 bytes
                for (j in 0 until font.getInt(meta + 12)) {
                    val map = meta + 16 + 12 * j
                    if (font.getInt(map) == EMJI) {
                        font.position(meta + font.getInt(map + 4))
                        font.limit(font.position() + font.getInt(map + 8))
                        return font.slice()
                    }
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            throw IOException("Truncated font file", e)
        } catch (e: IllegalArgumentException) {
            throw IOException("Truncated font file", e)
        }
        throw IOException("Cannot read metadata.")
    }
}
