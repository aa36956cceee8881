/*
 * Declares an ErrorHandler for any non-null T that adds no members of its own.
 */
package app.flow

import app.error.ErrorHandler

class NoOpFlowCollector<T : Any>: ErrorHandler<T> { }
