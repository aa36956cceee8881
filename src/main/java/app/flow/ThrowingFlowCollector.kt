/*
 * Handles each HandledException by rethrowing it, so handle never returns a T.
 */
package app.flow

import app.error.ErrorHandler
import app.error.HandledException

class ThrowingFlowCollector<T : Any?>: ErrorHandler<T> {
    override suspend fun handle(value: HandledException): T {
        throw value
    }
}
