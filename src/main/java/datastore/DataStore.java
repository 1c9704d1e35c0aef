/*
 * Store contract: getData exposes values as a Flow, and updateData applies a suspending transform
 * and resumes with the updated value.
 */
package datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;

public interface DataStore<T> {
    Object updateData(Function2<? super T, ? super Continuation<? super T>, ? extends Object> function2, Continuation<? super T> continuation);

    Flow<T> getData();
}
