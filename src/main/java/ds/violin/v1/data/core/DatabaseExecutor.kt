/*
 * Contract for running a query over a stored request and recipient and reporting the outcome
 * through a callback. execute only stores the two inputs; executeWithCompletion is the step that
 * runs query, checking the cancel flag first and passing on its result or error. Neither step
 * resets the cancel flag, so a cancelled executor stays unrunnable until setCancelled(false). The
 * default bodies live in RequestHandlerDefaults as @JvmStatic functions, which Java
 * implementations can call directly.
 */
package ds.violin.v1.data.core

/**
 * Runs a request against a recipient (e.g. a database) and hands over the result of query().
 */
interface DatabaseExecutor<PARAMS, RECIPIENT, RESULT> : Cancellable {
    var request: Request<PARAMS>
    var recipient: RECIPIENT

    fun query(): RESULT

    fun execute(request: Request<PARAMS>, recipient: RECIPIENT) = RequestHandlerDefaults.execute(this, request, recipient)

    fun executeWithCompletion(completion: (RESULT?, Throwable?) -> Unit): Boolean =
            RequestHandlerDefaults.executeWithCompletion(this, completion)

    override fun interrupt() = RequestHandlerDefaults.applyDefaults(this)

    object RequestHandlerDefaults {
        @JvmStatic
        fun applyDefaults(executor: DatabaseExecutor<*, *, *>) = Cancellable.CancellableDefaults.interrupt(executor)

        @JvmStatic
        fun <P, R> execute(executor: DatabaseExecutor<P, R, *>, request: Request<P>, recipient: R) {
            executor.request = request
            executor.recipient = recipient
        }

        /**
         * False without running when cancelled; otherwise completes with the result (true) or the
         * error thrown by query() (false).
         */
        @JvmStatic
        fun <T> executeWithCompletion(executor: DatabaseExecutor<*, *, T>, completion: (T?, Throwable?) -> Unit): Boolean {
            // Checked once before query; cancelling while query runs does not stop the completion
            // call.
            if (executor.isCancelled()) return false
            val result = try {
                executor.query()
            } catch (e: Throwable) {
                completion(null, e)
                return false
            }
            completion(result, null)
            return true
        }
    }
}
