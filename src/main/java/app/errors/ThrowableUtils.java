package app.errors;

import java.util.List;

/**
 * Rethrows errors collected while unsubscribing several children.
 */
public final class ThrowableUtils {

    private ThrowableUtils() {
    }

    /**
     * Does nothing for a null or empty list. One error is rethrown as it is (wrapped when it is
     * checked); several are rethrown as one RuntimeException carrying the others as suppressed.
     */
    public static void throwIfAny(List<? extends Throwable> errors) {
        if (errors == null || errors.isEmpty()) {
            return;
        }
        Throwable first = errors.get(0);
        if (errors.size() == 1) {
            if (first instanceof RuntimeException) {
                throw (RuntimeException) first;
            }
            if (first instanceof Error) {
                throw (Error) first;
            }
            throw new RuntimeException(first);
        }
        RuntimeException composite = new RuntimeException("Multiple exceptions: " + errors.size(), first);
        for (int i = 1; i < errors.size(); i++) {
            composite.addSuppressed(errors.get(i));
        }
        throw composite;
    }
}
