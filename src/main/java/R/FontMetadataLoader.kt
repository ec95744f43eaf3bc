package R

/** The emoji metadata loader that fetches its font through a font request. */
typealias FontMetadataLoader = fontrequest.FontRequestLoader
