/*
 * Generic one-argument function type mapping a P1 to an R.
 */
package app.util;

public interface UnaryFunction<P1, R> {
    R apply(P1 p1);
}
