package startup

import android.content.Context

/** Loads the emoji font at startup for [context]. */
class EmojiFontLoader(val context: Context)
