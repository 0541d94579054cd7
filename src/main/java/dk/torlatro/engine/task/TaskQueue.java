package dk.torlatro.engine.task;

/**
 * A session's task store. FacebookSession keeps one; nothing is queued on it yet.
 */
public final class TaskQueue {
}
