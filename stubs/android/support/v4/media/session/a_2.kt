// Stand-in for emoji2's default config factory: finds the device's emoji font provider through the
// package manager and makes the font request for its emoji font.
package android.support.v4.media.session

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.FontRequest

import emoji.EmojiFontConfig

import fontrequest.FontRequestLoader

object a_2 {
    /** The config of the first emoji font provider listed, or null when there is none. */
    @JvmStatic
    fun o(context: Context): EmojiFontConfig? {
        val pm = context.packageManager
        val provider = pm.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .firstNotNullOfOrNull { it.providerInfo } ?: return null
        @Suppress("DEPRECATION")
        val certificates = pm.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES)
            .signatures.orEmpty().map { it.toByteArray() }
        val request = FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font", listOf(certificates))
        return EmojiFontConfig(FontRequestLoader(context, request))
    }
}
