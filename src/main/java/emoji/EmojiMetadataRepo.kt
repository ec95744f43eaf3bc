package emoji

import android.graphics.Typeface

import java.nio.ByteBuffer

/** An emoji font's typeface with the emoji metadata read from its file. */
class EmojiMetadataRepo(val typeface: Typeface, val metadata: ByteBuffer)
