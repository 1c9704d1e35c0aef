package app.exceptions;

import q4.g_2;

import z4.G0_2;
import z4.U_2;

/**
 * Only subclasses can be built. Neither constructor sets any state.
 */
public abstract class BaseExceptionHandler extends G0_2 implements U_2 {

    /**
     * The argument is unused; this only delegates to the private constructor.
     */
    public BaseExceptionHandler(g_2 marker) {
        this();
    }

    private BaseExceptionHandler() {
    }
}
