// Stand-in for emoji2's DefaultEmojiCompatConfig, the default config factory: finds the device's
// emoji font provider through the package manager and makes the font request for its emoji font.
package androidx.emoji2.text

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.FontRequest

import emoji.EmojiFontConfig

import fontrequest.FontRequestLoader

object DefaultEmojiCompatConfig {
    /** The config of the first emoji font provider listed, or null when there is none. */
    @JvmStatic
    fun create(context: Context): EmojiFontConfig? {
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
