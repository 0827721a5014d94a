/*
 * Adds a scaled vector into another in place, with a strided loop over doubles in JVM and a
 * generic loop over Scalar elements for a sub-range.
 */
package org.ojalgo.array.operation;

import org.ojalgo.scalar.Scalar;

/**
 * y := alpha * x + y
 */
public abstract class AXPY implements ArrayOperation {

    public static final class JVM {

        public static void invoke(final int n, final double alpha, final double[] x, final int offsetX, final int incX, final double[] y, final int offsetY,
                final int incY) {
            // Element i of x and y is at offset + i * inc; an n of zero or less leaves y
            // unchanged.
            for (int i = 0; i < n; i++) {
                y[offsetY + i * incY] += alpha * x[offsetX + i * incX];
            }
        }

    }

    /**
     * y[offsetY + i] += alpha * x[offsetX + i] for i from first to limit - 1.
     */
    public static <N extends Scalar<N>> void invoke(final N[] y, final int offsetY, final N alpha, final N[] x, final int offsetX, final int first,
            final int limit) {
        // Each y element is replaced by the new object that add returns; when first >= limit,
        // nothing changes.
        for (int i = first; i < limit; i++) {
            y[offsetY + i] = y[offsetY + i].add(alpha.multiply(x[offsetX + i]));
        }
    }

}
