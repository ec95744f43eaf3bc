package playback

/** The player that the playback queue update reads is the player engine. */
typealias PlayerImpl = player.PlayerEngine
