/*
 * Wraps an ActionSource as a suspend function value; invoking it runs the source's execute.
 */
package app.events

class ActionSuspendLambda(private val source: ActionSource) : suspend () -> Unit {
    override suspend fun invoke() {
        source.execute()
    }
}
