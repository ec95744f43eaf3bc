// TEMP placeholder for branch 0; the real stand-in is written elsewhere.
package android.support.v4.media.session

import R.FontMetadataLoader

class a_2 {
    class Config(val metadataLoader: FontMetadataLoader)

    companion object {
        @JvmStatic
        fun o(context: android.content.Context?): Config? = TODO()
    }
}
