package crash.handler

import android.util.Log

/**
 * Logs an uncaught exception, then hands it to the handler that was installed before, so the
 * platform still ends the process as usual.
 */
class CrashReportingHandler(
    private val defaultHandler: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        Log.e("CrashReportingHandler", "Uncaught exception in thread ${thread.name}", throwable)
        defaultHandler?.uncaughtException(thread, throwable)
    }
}
