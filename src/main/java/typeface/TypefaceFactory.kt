package typeface

import android.content.Context
import android.graphics.Typeface
import android.provider.FontsContract

/** Builds typefaces from the fonts a font provider returned. */
class TypefaceFactory {
    /** The typeface of [fonts] in [style], or null when none can be built. */
    fun createFromFontInfo(context: Context, fonts: Array<FontsContract.FontInfo>, style: Int): Typeface? =
        FontsContract.buildTypeface(context, null, fonts)?.let { Typeface.create(it, style) }

    companion object {
        @JvmField
        val impl = TypefaceFactory()
    }
}
