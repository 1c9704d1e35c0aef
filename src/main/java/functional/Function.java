/*
 * Declares a generic function that maps one argument to a result.
 */
package functional;

public interface Function<T, R> {
    R apply(T t);
}
