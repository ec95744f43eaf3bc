package typeface

import android.content.Context
import android.net.Uri

import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

/** Maps font files into memory. */
object FontFileMapper {
    /** The file at [uri] mapped read-only, or null when it can't be opened. */
    @JvmStatic
    fun mmap(context: Context, uri: Uri): ByteBuffer? = try {
        context.contentResolver.openFileDescriptor(uri, "r")?.use { fd ->
            FileInputStream(fd.fileDescriptor).channel.use { it.map(FileChannel.MapMode.READ_ONLY, 0, it.size()) }
        }
    } catch (e: IOException) {
        null
    }
}
