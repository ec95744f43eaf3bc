package emoji

import fontrequest.FontRequestLoader

/** The configuration that loads the emoji font through [metadataLoader]. */
class EmojiFontConfig(val metadataLoader: FontRequestLoader)
