package app.error

/**
 * The error strategy of a flow collector: turns a handled exception into a value of the flow,
 * or fails. The default gives no value and rethrows the exception.
 */
interface ErrorHandler<T> {
    suspend fun handle(value: HandledException): T {
        throw value
    }
}
