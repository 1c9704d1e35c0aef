/*
 * Logs each uncaught coroutine exception, together with its coroutine context and stack trace,
 * through ZLogger.
 */
package app.exceptions;

import com.landeto.Logger.ZLogger;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class LoggingExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    private volatile Object preHandler = this;

    public LoggingExceptionHandler() {
        // Registering under CoroutineExceptionHandler.Key lets coroutines find this handler in
        // their context.
        super(CoroutineExceptionHandler.Key);
    }

    // The exception is logged.
    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        ZLogger.errorWithStackTrace("LoggingExceptionHandler", "Uncaught exception in coroutine " + context, exception);
    }
}
