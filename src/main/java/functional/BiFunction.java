/*
 * Declares a generic function that takes two arguments and returns a result.
 */
package functional;

public interface BiFunction<T1, T2, R> {
    R apply(T1 t1, T2 t2);
}
