package org.ojalgo.matrix.operation;

import org.ojalgo.array.operation.ArrayOperation;
import org.ojalgo.scalar.Scalar;

/**
 * Solves op(A) * x = b in place, where A is the upper or lower n-by-n triangle of a column-major
 * array with element (i, k) at offsetA + k * lda + i, op(A) is A or A^T, and element i of x and b
 * is at offsetX + i * incX. Only the named triangle is read, and with unitDiagonal the diagonal is
 * taken as 1 and not read either.
 */
public abstract class TRSV implements MatrixOperation {

    static final class JVM {

        static void invoke(final boolean upper, final boolean transpose, final boolean unitDiagonal, final int n, final double[] a, final int offsetA,
                final int lda, final double[] x, final int offsetX, final int incX) {

            // op(A) is lower triangular, and solved from the top down, when exactly one of upper
            // and transpose holds.
            boolean forward = upper == transpose;

            for (int s = 0; s < n; s++) {
                int k = forward ? s : n - 1 - s;
                double sum = x[offsetX + k * incX];
                // Subtracts op(A)(k, i) * x(i) over the elements i already solved.
                for (int i = forward ? 0 : k + 1; i < (forward ? k : n); i++) {
                    int index = transpose ? offsetA + k * lda + i : offsetA + i * lda + k;
                    sum -= a[index] * x[offsetX + i * incX];
                }
                x[offsetX + k * incX] = unitDiagonal ? sum : sum / a[offsetA + k * lda + k];
            }
        }

        static <N extends Scalar<N>> void invoke(final boolean upper, final boolean transpose, final boolean unitDiagonal, final int n, final N[] a,
                final int offsetA, final int lda, final N[] x, final int offsetX, final int incX, final Scalar.Factory<N> scalar) {

            boolean forward = upper == transpose;

            for (int s = 0; s < n; s++) {
                int k = forward ? s : n - 1 - s;
                N sum = x[offsetX + k * incX];
                for (int i = forward ? 0 : k + 1; i < (forward ? k : n); i++) {
                    int index = transpose ? offsetA + k * lda + i : offsetA + i * lda + k;
                    sum = sum.subtract(a[index].multiply(x[offsetX + i * incX]));
                }
                x[offsetX + k * incX] = unitDiagonal ? sum : sum.divide(a[offsetA + k * lda + k]);
            }
        }

    }

    public static void invoke(final boolean upper, final boolean transpose, final boolean unitDiagonal, final int n, final double[] a, final int offsetA,
            final int lda, final double[] x, final int offsetX, final int incX) {

        ArrayOperation.checkArgument("TRSV", "n", n >= 0);
        ArrayOperation.checkArgument("TRSV", "lda", lda >= Math.max(1, n));
        ArrayOperation.checkArgument("TRSV", "incX", incX != 0);

        JVM.invoke(upper, transpose, unitDiagonal, n, a, offsetA, lda, x, offsetX, incX);
    }

}
