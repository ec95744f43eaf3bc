// Stand-in for the audioplayers Flutter plugin: passes each player's messages to Dart.
package xyz.luan.audioplayers

import io.flutter.plugin.common.MethodChannel

import xyz.luan.audioplayers.player.WrappedPlayer

class AudioplayersPlugin(val channel: MethodChannel) {
    companion object {
        /** Sends the log [text] of [player] over the plugin's channel. */
        @JvmStatic
        fun sendLog(player: WrappedPlayer?, plugin: AudioplayersPlugin?, text: String?) {
            plugin!!.channel.invokeMethod("audio.onLog", mapOf("playerId" to player!!.playerId, "value" to text))
        }
    }
}
