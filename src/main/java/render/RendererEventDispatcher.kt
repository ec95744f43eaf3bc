package render

import player.PlayerEngine

/** Hands renderer events to the engine's listener. */
class RendererEventDispatcher(val listener: Listener) {
    /** The engine's listener of renderer events. */
    class Listener(val engine: PlayerEngine)
}
