package queue

/** A task waiting in a queue; [action] is its work. */
class QueuedTask(val action: Runnable)
