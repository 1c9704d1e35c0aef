package app.exceptions;

import g4.a_2;
import g4.g_2;

import z4.I_2;

public final class LoggingExceptionHandler extends a_2 implements I_2 {
    /**
     * Starts out referring to this instance. Being volatile, any thread reads the latest write.
     */
    private volatile Object preHandler = this;

    public LoggingExceptionHandler() {
        super(I_2.k);
    }

    // The exception is ignored.
    @Override
    public void P(g_2 context, Throwable exception) {
    }
}
