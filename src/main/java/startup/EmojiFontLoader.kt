package startup

// TEMP placeholder for branch 0.
class EmojiFontLoader(val context: android.content.Context)
