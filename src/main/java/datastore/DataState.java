/*
 * Base for the store's states. Subclasses reach the private constructor through the marker
 * constructor, as FinalState and ReadExceptionState do with super(null).
 */
package datastore;

import kotlin.jvm.internal.DefaultConstructorMarker;

abstract class DataState<T> {
    private DataState() {
    }

    public /* synthetic */ DataState(DefaultConstructorMarker marker) {
        this();
    }
}
