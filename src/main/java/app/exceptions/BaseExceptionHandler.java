package app.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Only subclasses can be built. Neither constructor sets any state.
 */
public abstract class BaseExceptionHandler extends MainCoroutineDispatcher implements Delay {

    /**
     * The argument is unused; this only delegates to the private constructor.
     */
    public BaseExceptionHandler(DefaultConstructorMarker marker) {
        this();
    }

    private BaseExceptionHandler() {
    }
}
