package com.telmetor.brainstem.screens.peaq.tools

/***
 * Custom wrapper for operations within Controller.
 * It specifies the name of the operation that failed and the cause.
 */
class PeaqOperationException(val operationName: String, message: String?, override val cause: Exception? ) : RuntimeException(message, cause) {

    /**
     * Expects a non-null cause; the message is built from the cause's class name and message.
     */
    fun formatMessage(): String{
        val cause = this.cause
        val causeClass = cause!!::class.simpleName ?: "Unknown Cause"
        val causeState = cause.message?.takeIf { it.isNotBlank() }
        // A null or blank cause message leaves only the class name, e.g. "[load] failed due to ->
        // IOException".
        val causeMessage = if (causeState != null) "$causeClass: $causeState" else causeClass

        return "[$operationName] failed due to -> $causeMessage"
    }

}
