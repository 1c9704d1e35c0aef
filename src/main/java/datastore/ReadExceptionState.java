/*
 * A state that carries a Throwable, kept as given and returned by getReadException; it differs
 * from FinalState only in type.
 */
package datastore;

final class ReadExceptionState<T> extends DataState<T> {
    private final Throwable readException;

    public ReadExceptionState(Throwable th) {
        super(null);
        this.readException = th;
    }

    public final Throwable getReadException() {
        return this.readException;
    }
}
