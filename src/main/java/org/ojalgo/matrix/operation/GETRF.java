/*
 * Factors an m-by-n column-major matrix in place, for double arrays and for Scalar arrays, into a
 * unit lower-triangular L and an upper-triangular U. L's multipliers are stored below the diagonal
 * and U on and above it. The public methods check the sizes, return 0 for empty input and hand
 * over to the nested JVM class, which walks the columns from left to right. For each column it
 * optionally swaps the row of largest magnitude into the pivot position across all n columns, then
 * turns the entries below the pivot into multipliers and subtracts their contribution from every
 * column further right. Swaps are recorded 1-based in ipiv, and the result is 0 or the 1-based
 * index of the first column whose pivot was exactly zero.
 */
package org.ojalgo.matrix.operation;

import org.ojalgo.array.operation.AXPY;
import org.ojalgo.array.operation.ArrayOperation;
import org.ojalgo.concurrent.DivideAndConquer;
import org.ojalgo.concurrent.Parallelism;
import org.ojalgo.function.constant.PrimitiveMath;
import org.ojalgo.scalar.Scalar;

public abstract class GETRF implements LAPACK {

    /**
     * Each elimination step leaves columns 0..j in final form and changes only the columns to its
     * right, so steps must run in ascending j.
     */
    static final class JVM {

        /**
         * Shared by every call; it only splits the columns of a trailing update.
         */
        private static final DivideAndConquer.Divider DIVIDER = Parallelism.CORES.newDivider();

        /**
         * Scale the current column below the diagonal element into multipliers, and update the rest of the matrix.
         */
        private static boolean eliminate(final int m, final int n, final double[] a, final int offsetA, final int lda, final double[] alpha, final int j) {

            // Column j starts at offsetA + j*lda, so element (i, j) sits at iaj + i.
            int iaj = offsetA + j * lda;
            double pivot = a[iaj + j];

            // This is an exact comparison, so a tiny nonzero pivot still passes; a zero pivot
            // returns before any division and leaves the column and the trailing matrix unchanged.
            if (pivot == PrimitiveMath.ZERO) {
                return false;
            }

            for (int i = j + 1; i < m; i++) {
                // Each multiplier goes both into column j, where it becomes part of L, and into
                // alpha, which the update reads. For example, pivot -5 with entries 2 and 5 below
                // it gives -0.4 and -1.
                alpha[i] = a[iaj + i] = a[iaj + i] / pivot;
            }

            // This must follow the scaling loop, because the update subtracts multiplier times
            // pivot-row entry.
            update(m, n, a, offsetA, lda, alpha, j);

            return true;
        }

        private static <N extends Scalar<N>> boolean eliminate(final int m, final int n, final N[] a, final int offsetA, final int lda, final N[] alpha,
                final int j) {

            int iaj = offsetA + j * lda;
            N pivot = a[iaj + j];

            // isZero() takes the place of the exact zero test in the double version.
            if (pivot.isZero()) {
                return false;
            }

            for (int i = j + 1; i < m; i++) {
                a[iaj + i] = alpha[i] = a[iaj + i].divide(pivot);
            }

            update(m, n, a, offsetA, lda, alpha, j);

            return true;
        }

        private static void interchange(final int n, final double[] a, final int offsetA, final int lda, final int i, final int j) {

            // Rows i and j are swapped in every one of the n columns, including the columns left
            // of the pivot that already hold multipliers, so L's rows follow the same permutation
            // as the rest.
            for (int k = 0; k < n; k++) {

                int index = offsetA + k * lda;

                double tmp = a[index + i];
                a[index + i] = a[index + j];
                a[index + j] = tmp;
            }
        }

        private static <N extends Scalar<N>> void interchange(final int n, final N[] a, final int offsetA, final int lda, final int i, final int j) {

            for (int k = 0; k < n; k++) {

                int index = offsetA + k * lda;

                N tmp = a[index + i];
                a[index + i] = a[index + j];
                a[index + j] = tmp;
            }
        }

        /**
         * update the matrix
         */
        private static void update(final int m, final int n, final double[] a, final int offsetA, final int lda, final double[] alpha, final int j) {

            // The chunk is derived from m-j-1, the length of the column segment that each AXPY
            // runs over.
            int chunk = MatrixOperation.chunk(THRESHOLD, m - j - 1);

            // Columns j+1..n-1 are independent, since each reads only its own row-j entry and the
            // shared alpha, so they can be updated in parallel.
            if (n - j - 1 > chunk) {

                DIVIDER.threshold(chunk).divide(j + 1, n, (f, l) -> updateColumns(m, a, offsetA, lda, alpha, j, f, l));

            } else {

                updateColumns(m, a, offsetA, lda, alpha, j, j + 1, n);
            }
        }

        private static <N extends Scalar<N>> void update(final int m, final int n, final N[] a, final int offsetA, final int lda, final N[] alpha,
                final int j) {

            int chunk = MatrixOperation.chunk(THRESHOLD, m - j - 1);

            if (n - j - 1 > chunk) {

                DIVIDER.threshold(chunk).divide(j + 1, n, (f, l) -> updateColumns(m, a, offsetA, lda, alpha, j, f, l));

            } else {

                updateColumns(m, a, offsetA, lda, alpha, j, j + 1, n);
            }
        }

        private static void updateColumns(final int m, final double[] a, final int offsetA, final int lda, final double[] alpha, final int j,
                final int first, final int limit) {
            for (int jb = first; jb < limit; jb++) {

                int index = offsetA + jb * lda;

                // For column jb this gives a[i,jb] += -a[j,jb] * alpha[i] for rows j+1..m-1. For
                // example, a[j,jb] = 3 with alpha[i] = -0.4 adds 1.2.
                double b = -a[index + j];

                // alpha is read from index j+1, matching a's rows j+1 onward, because alpha[i]
                // holds the multiplier of row i.
                AXPY.JVM.invoke(m - j - 1, b, alpha, j + 1, 1, a, index + j + 1, 1);
            }
        }

        private static <N extends Scalar<N>> void updateColumns(final int m, final N[] a, final int offsetA, final int lda, final N[] alpha, final int j,
                final int first, final int limit) {
            for (int jb = first; jb < limit; jb++) {
                int index = offsetA + jb * lda;

                N b = a[index + j].negate();
                AXPY.invoke(a, index, b, alpha, 0, j + 1, m);
            }
        }

        static int invoke(final int m, final int n, final double[] a, final int offsetA, final int lda, final int[] ipiv, final int offsetIpiv) {

            int retVal = 0;

            // One buffer serves every column; positions j+1..m-1 are overwritten for column j.
            double[] temp = new double[m];

            // With m > n only n columns get pivots; with m < n the last n-m columns end up only in
            // U.
            int minmn = Math.min(m, n);

            for (int j = 0; j < minmn; j++) {

                int iaj = offsetA + j * lda;

                int jp = j;

                // The strict > keeps the first row on ties, and if every candidate is zero, jp
                // stays j, so no swap happens and eliminate reports the zero pivot. For example, a
                // column of 2, -5, 5 picks the row holding -5.
                double max = PrimitiveMath.ZERO;
                for (int i = j; i < m; i++) {
                    double norm = Math.abs(a[iaj + i]);
                    if (norm > max) {
                        jp = i;
                        max = norm;
                    }
                }
                // Stored 1-based, as LAPACK does.
                ipiv[offsetIpiv + j] = jp + 1;
                // Swap rows j and jp
                if (jp != j) {
                    interchange(n, a, offsetA, lda, jp, j);
                }

                // Only the first failing column is recorded; later columns are still processed.
                if (!eliminate(m, n, a, offsetA, lda, temp, j) && retVal == 0) {
                    retVal = j + 1;
                }
            }

            return retVal;
        }

        static <N extends Scalar<N>> int invoke(final int m, final int n, final N[] a, final int offsetA, final int lda, final int[] ipiv, final int offsetIpiv,
                final Scalar.Factory<N> scalar) {

            int retVal = 0;

            N[] temp = scalar.newArrayInstance(m);

            int minmn = Math.min(m, n);

            for (int j = 0; j < minmn; j++) {

                int iaj = offsetA + j * lda;

                int jp = j;

                // Candidates are compared by their norm() as a double.
                double max = PrimitiveMath.ZERO;
                for (int i = j; i < m; i++) {
                    double norm = a[iaj + i].norm();
                    if (norm > max) {
                        jp = i;
                        max = norm;
                    }
                }
                ipiv[offsetIpiv + j] = jp + 1;
                // Swap rows j and jp
                if (jp != j) {
                    interchange(n, a, offsetA, lda, jp, j);
                }

                if (!eliminate(m, n, a, offsetA, lda, temp, j) && retVal == 0) {
                    retVal = j + 1;
                }
            }

            return retVal;
        }

        /**
         * Without pivoting, ipiv is not touched, and a zero on the diagonal is reported even when
         * a nonzero lies below it.
         */
        static int invokeWithoutPivoting(final int m, final int n, final double[] a, final int offsetA, final int lda) {

            int retVal = 0;

            double[] temp = new double[m];

            int minmn = Math.min(m, n);

            for (int j = 0; j < minmn; j++) {

                if (!eliminate(m, n, a, offsetA, lda, temp, j) && retVal == 0) {
                    retVal = j + 1;
                }
            }

            return retVal;
        }

        static <N extends Scalar<N>> int invokeWithoutPivoting(final int m, final int n, final N[] a, final int offsetA, final int lda,
                final Scalar.Factory<N> scalar) {

            int retVal = 0;

            N[] temp = scalar.newArrayInstance(m);

            int minmn = Math.min(m, n);

            for (int j = 0; j < minmn; j++) {

                if (!eliminate(m, n, a, offsetA, lda, temp, j) && retVal == 0) {
                    retVal = j + 1;
                }
            }

            return retVal;
        }

    }

    /**
     * Package-visible and non-final; it is passed as the first argument to MatrixOperation.chunk.
     */
    static int THRESHOLD = 56;

    public static int invoke(final int m, final int n, final double[] a, final int offsetA, final int lda, final int[] ipiv, final int offsetIpiv) {

        ArrayOperation.checkArgument("GETRF", "m", m >= 0);

        ArrayOperation.checkArgument("GETRF", "n", n >= 0);

        // lda must be at least m, because columns are lda apart and each column holds m rows.
        ArrayOperation.checkArgument("GETRF", "lda", lda >= Math.max(1, m));

        // An empty matrix returns 0 without touching a or ipiv.
        if (m == 0 || n == 0) {
            return 0;
        }

        return JVM.invoke(m, n, a, offsetA, lda, ipiv, offsetIpiv);
    }

    public static <N extends Scalar<N>> int invoke(final int m, final int n, final N[] a, final int offsetA, final int lda, final int[] ipiv,
            final int offsetIpiv, final Scalar.Factory<N> scalar) {

        ArrayOperation.checkArgument("GETRF", "m", m >= 0);

        ArrayOperation.checkArgument("GETRF", "n", n >= 0);

        ArrayOperation.checkArgument("GETRF", "lda", lda >= Math.max(1, m));

        if (m == 0 || n == 0) {
            return 0;
        }

        return JVM.invoke(m, n, a, offsetA, lda, ipiv, offsetIpiv, scalar);
    }

    public static int invokeWithoutPivoting(final int m, final int n, final double[] a, final int offsetA, final int lda) {

        ArrayOperation.checkArgument("GETRF", "m", m >= 0);

        ArrayOperation.checkArgument("GETRF", "n", n >= 0);

        ArrayOperation.checkArgument("GETRF", "lda", lda >= Math.max(1, m));

        if (m == 0 || n == 0) {
            return 0;
        }

        return JVM.invokeWithoutPivoting(m, n, a, offsetA, lda);
    }

    public static <N extends Scalar<N>> int invokeWithoutPivoting(final int m, final int n, final N[] a, final int offsetA, final int lda,
            final Scalar.Factory<N> scalar) {

        ArrayOperation.checkArgument("GETRF", "m", m >= 0);

        ArrayOperation.checkArgument("GETRF", "n", n >= 0);

        ArrayOperation.checkArgument("GETRF", "lda", lda >= Math.max(1, m));

        if (m == 0 || n == 0) {
            return 0;
        }

        return JVM.invokeWithoutPivoting(m, n, a, offsetA, lda, scalar);
    }

}
