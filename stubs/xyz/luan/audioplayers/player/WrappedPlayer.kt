// Stand-in for audioplayers' WrappedPlayer: one player, known to Dart by its id.
package xyz.luan.audioplayers.player

class WrappedPlayer(val playerId: String)
