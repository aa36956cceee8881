package app.error

/**
 * An exception that a flow's error strategy has caught and passes to an [ErrorHandler].
 */
open class HandledException @JvmOverloads constructor(message: String? = null, cause: Throwable? = null) :
    Exception(message, cause)
