/*
 * Tracks running Tasks in one static set under its own lock; Task.execute(callback) adds and later
 * removes itself. cancelAll snapshots and empties the set under the lock, then interrupts each
 * task outside it.
 */
package ds.violin.v1.network

import ds.violin.v1.http.Task

/**
 * Keeps the running Tasks so they can all be cancelled, e.g. when the user signs out.
 */
class JobsController {
    fun cancelAll() {
        val running = synchronized(jobs) { ArrayList(jobs).also { jobs.clear() } }
        for (task in running) task.interrupt()
    }

    companion object {
        private val jobs = HashSet<Task>()

        internal fun track(task: Task) {
            synchronized(jobs) { jobs.add(task) }
        }

        internal fun untrack(task: Task) {
            synchronized(jobs) { jobs.remove(task) }
        }
    }
}
