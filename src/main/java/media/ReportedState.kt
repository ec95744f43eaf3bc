package media

/** The state that the renderers report to the player. */
class ReportedState
