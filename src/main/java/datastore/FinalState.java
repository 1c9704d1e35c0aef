/*
 * A state that carries only a Throwable, stored as given and returned by getFinalException.
 */
package datastore;

final class FinalState<T> extends DataState<T> {
    private final Throwable finalException;

    public FinalState(Throwable th) {
        super(null);
        this.finalException = th;
    }

    public final Throwable getFinalException() {
        return this.finalException;
    }
}
