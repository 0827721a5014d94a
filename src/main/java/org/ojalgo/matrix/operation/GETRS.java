/*
 * Solves systems with a square n-by-n matrix already factored by GETRF into row swaps, a unit
 * lower L and an upper U, all stored column-major. Each column of b is overwritten with its own
 * solution, independently of the others. For A*X = B the recorded swaps are applied to the column,
 * then forward substitution with L and back substitution with U. For the transposed system the
 * order reverses: U transposed, L transposed, then the swaps undone from last to first.
 * invokeIdentity builds the inverse directly in b and uses the final position of each unit entry
 * to shorten the L solve.
 */
package org.ojalgo.matrix.operation;

import java.util.Arrays;

import org.ojalgo.array.operation.ArrayOperation;
import org.ojalgo.concurrent.DivideAndConquer;
import org.ojalgo.concurrent.Parallelism;
import org.ojalgo.function.constant.PrimitiveMath;
import org.ojalgo.scalar.Scalar;

public abstract class GETRS implements LAPACK {

    static final class JVM {

        /**
         * Shared by every call; it splits b's columns among tasks.
         */
        private static final DivideAndConquer.Divider DIVIDER = Parallelism.CORES.newDivider();

        private static void interchange(final int n, final int[] ipiv, final int offsetIpiv, final double[] b, final int jb, final boolean undo) {
            // Swaps run one at a time because each ipiv entry refers to rows as they stand after
            // the earlier swaps. Undo replays them from k = n-1 down to 0, which reverses the
            // forward pass.
            for (int j = 0; j < n; j++) {
                int k = undo ? n - 1 - j : j;
                // ipiv is 1-based, as GETRF writes it.
                int p = ipiv[offsetIpiv + k] - 1;
                if (p != k) {
                    double d = b[jb + k];
                    b[jb + k] = b[jb + p];
                    b[jb + p] = d;
                }
            }
        }

        private static <N extends Scalar<N>> void interchange(final int n, final int[] ipiv, final int offsetIpiv, final N[] b, final int jb,
                final boolean undo) {
            for (int j = 0; j < n; j++) {
                int k = undo ? n - 1 - j : j;
                int p = ipiv[offsetIpiv + k] - 1;
                if (p != k) {
                    N d = b[jb + k];
                    b[jb + k] = b[jb + p];
                    b[jb + p] = d;
                }
            }
        }

        /**
         * Returns, for each original row, the position that row ends up in after the interchanges encoded by ipiv.
         */
        private static int[] positions(final int n, final int[] ipiv, final int offsetIpiv) {
            // When the loops below finish, perm[i] is the original row that now sits at position
            // i.
            int[] perm = new int[n];
            for (int i = 0; i < n; i++) {
                perm[i] = i;
            }
            // These are the same swaps as in interchange, applied to row labels. For example, n =
            // 3 with ipiv 3,3,3 turns perm into 2,0,1 and the result into 1,2,0, so the unit of
            // column 0 lands in row 1.
            for (int i = 0; i < n; i++) {
                int p = ipiv[offsetIpiv + i] - 1;
                int tmp = perm[i];
                perm[i] = perm[p];
                perm[p] = tmp;
            }
            int[] retVal = new int[n];
            for (int i = 0; i < n; i++) {
                retVal[perm[i]] = i;
            }
            return retVal;
        }

        private static void solve(final boolean transpose, final int n, final double[] a, final int offsetA, final int lda, final int[] ipiv,
                final int offsetIpiv, final double[] b, final int offsetB, final int ldb, final int first, final int limit) {
            // Each column touches only b[jb..jb+n-1], so separate column ranges can run on
            // separate threads.
            for (int j = first; j < limit; j++) {
                final int jb = offsetB + j * ldb;
                // Since P*A = L*U, A^T = U^T L^T P, so the transposed case solves with U^T, then
                // with L^T, and then undoes the swaps.
                if (transpose) {
                    TRSV.JVM.invoke(true, true, false, n, a, offsetA, lda, b, jb, 1);
                    TRSV.JVM.invoke(false, true, true, n, a, offsetA, lda, b, jb, 1);
                    interchange(n, ipiv, offsetIpiv, b, jb, true);
                } else {
                    // Non-transposed: L*U*x = P*b, so the swaps must come before either triangular
                    // solve.
                    interchange(n, ipiv, offsetIpiv, b, jb, false);
                    TRSV.JVM.invoke(false, false, true, n, a, offsetA, lda, b, jb, 1);
                    TRSV.JVM.invoke(true, false, false, n, a, offsetA, lda, b, jb, 1);
                }
            }
        }

        private static <N extends Scalar<N>> void solve(final boolean transpose, final int n, final N[] a, final int offsetA, final int lda, final int[] ipiv,
                final int offsetIpiv, final N[] b, final int offsetB, final int ldb, final int first, final int limit, final Scalar.Factory<N> scalar) {
            for (int j = first; j < limit; j++) {
                final int jb = offsetB + j * ldb;
                if (transpose) {
                    TRSV.JVM.invoke(true, true, false, n, a, offsetA, lda, b, jb, 1, scalar);
                    TRSV.JVM.invoke(false, true, true, n, a, offsetA, lda, b, jb, 1, scalar);
                    interchange(n, ipiv, offsetIpiv, b, jb, true);
                } else {
                    interchange(n, ipiv, offsetIpiv, b, jb, false);
                    TRSV.JVM.invoke(false, false, true, n, a, offsetA, lda, b, jb, 1, scalar);
                    TRSV.JVM.invoke(true, false, false, n, a, offsetA, lda, b, jb, 1, scalar);
                }
            }
        }

        /**
         * Solves A * X = I column by column. After the row interchanges the unit entry of column j sits at position[j], and everything above it
         * stays zero in the forward substitution with L, so that substitution only needs to start there.
         */
        private static void solveIdentity(final int n, final double[] a, final int offsetA, final int lda, final int[] position, final double[] b,
                final int offsetB, final int ldb, final int first, final int limit) {
            for (int j = first; j < limit; j++) {
                final int jb = offsetB + j * ldb;
                final int qj = position[j];
                // The column is overwritten before a is read, so b must not share storage with the
                // factors in a.
                Arrays.fill(b, jb, jb + n, PrimitiveMath.ZERO);
                // The L solve that follows starts at element (qj, qj), offsetA + qj + qj*lda, and
                // covers n-qj rows, while the U solve needs all n rows.
                b[jb + qj] = PrimitiveMath.ONE;
                // L * w = unit column, starting at position qj
                TRSV.JVM.invoke(false, false, true, n - qj, a, offsetA + qj + qj * lda, lda, b, jb + qj, 1);
                // U * x = w
                TRSV.JVM.invoke(true, false, false, n, a, offsetA, lda, b, jb, 1);
            }
        }

        private static <N extends Scalar<N>> void solveIdentity(final int n, final N[] a, final int offsetA, final int lda, final int[] position, final N[] b,
                final int offsetB, final int ldb, final int first, final int limit, final Scalar.Factory<N> scalar) {

            // zero is fetched once and reused for every fill; one() is fetched per column.
            final N zero = scalar.zero();

            for (int j = first; j < limit; j++) {
                final int jb = offsetB + j * ldb;
                final int qj = position[j];
                Arrays.fill(b, jb, jb + n, zero);
                b[jb + qj] = scalar.one();
                // L * w = unit column, starting at position qj
                TRSV.JVM.invoke(false, false, true, n - qj, a, offsetA + qj + qj * lda, lda, b, jb + qj, 1, scalar);
                // U * x = w
                TRSV.JVM.invoke(true, false, false, n, a, offsetA, lda, b, jb, 1, scalar);
            }
        }

        static void invoke(final boolean transpose, final int n, final int nrhs, final double[] a, final int offsetA, final int lda, final int[] ipiv,
                final int offsetIpiv, final double[] b, final int offsetB, final int ldb) {

            // The chunk is computed from n and n; only right-hand sides beyond it are split across
            // threads.
            int chunk = MatrixOperation.chunk(THRESHOLD, n, n);

            if (nrhs > chunk) {

                DIVIDER.threshold(chunk).divide(0, nrhs,
                        (f, l) -> solve(transpose, n, a, offsetA, lda, ipiv, offsetIpiv, b, offsetB, ldb, f, l));

            } else {

                solve(transpose, n, a, offsetA, lda, ipiv, offsetIpiv, b, offsetB, ldb, 0, nrhs);
            }
        }

        static <N extends Scalar<N>> void invoke(final boolean transpose, final int n, final int nrhs, final N[] a, final int offsetA, final int lda,
                final int[] ipiv, final int offsetIpiv, final N[] b, final int offsetB, final int ldb, final Scalar.Factory<N> scalar) {

            int chunk = MatrixOperation.chunk(THRESHOLD, n, n);

            if (nrhs > chunk) {

                DIVIDER.threshold(chunk).divide(0, nrhs,
                        (f, l) -> solve(transpose, n, a, offsetA, lda, ipiv, offsetIpiv, b, offsetB, ldb, f, l, scalar));

            } else {

                solve(transpose, n, a, offsetA, lda, ipiv, offsetIpiv, b, offsetB, ldb, 0, nrhs, scalar);
            }
        }

        static void invokeIdentity(final int n, final double[] a, final int offsetA, final int lda, final int[] ipiv, final int offsetIpiv, final double[] b,
                final int offsetB, final int ldb) {

            // Positions are computed once and shared, read-only, by all tasks.
            int[] position = positions(n, ipiv, offsetIpiv);
            // Here the work figure passed is 2*n*n/3 rather than n, n; for example, n = 30 gives
            // 600.
            int chunk = MatrixOperation.chunk(THRESHOLD, 2.0 * n * n / 3.0);

            // The split is over the n columns of the inverse.
            if (n > chunk) {

                DIVIDER.threshold(chunk).divide(0, n,
                        (f, l) -> solveIdentity(n, a, offsetA, lda, position, b, offsetB, ldb, f, l));

            } else {

                solveIdentity(n, a, offsetA, lda, position, b, offsetB, ldb, 0, n);
            }
        }

        static <N extends Scalar<N>> void invokeIdentity(final int n, final N[] a, final int offsetA, final int lda, final int[] ipiv,
                final int offsetIpiv, final N[] b, final int offsetB, final int ldb, final Scalar.Factory<N> scalar) {

            int[] position = positions(n, ipiv, offsetIpiv);
            int chunk = MatrixOperation.chunk(THRESHOLD, 2.0 * n * n / 3.0);

            if (n > chunk) {

                DIVIDER.threshold(chunk).divide(0, n,
                        (f, l) -> solveIdentity(n, a, offsetA, lda, position, b, offsetB, ldb, f, l, scalar));

            } else {

                solveIdentity(n, a, offsetA, lda, position, b, offsetB, ldb, 0, n, scalar);
            }
        }

    }

    /**
     * Package-visible and non-final; it is the first argument to chunk in every split in this
     * class.
     */
    static int THRESHOLD = 40;

    /**
     * Up to 7 right-hand sides are solved by solveColumns on the calling thread, without a chunk
     * calculation.
     */
    private static final int COLUMNS_THRESHOLD = 7;

    public static void invoke(final boolean transpose, final int n, final int nrhs, final double[] a, final int offsetA, final int lda, final int[] ipiv,
            final int offsetIpiv, final double[] b, final int offsetB, final int ldb) {

        ArrayOperation.checkArgument("GETRS", "n", n >= 0);
        ArrayOperation.checkArgument("GETRS", "nrhs", nrhs >= 0);
        // lda and ldb must be at least n, because each column holds n rows.
        ArrayOperation.checkArgument("GETRS", "lda", lda >= Math.max(1, n));
        ArrayOperation.checkArgument("GETRS", "ldb", ldb >= Math.max(1, n));

        // With nothing to solve, b is left as it is.
        if (n == 0 || nrhs == 0) {
            return;
        }

        // Only the double path has this shortcut; the Scalar overload always goes to JVM.invoke.
        if (nrhs <= COLUMNS_THRESHOLD) {
            solveColumns(transpose, n, nrhs, a, offsetA, lda, ipiv, offsetIpiv, b, offsetB, ldb);
        } else {
            JVM.invoke(transpose, n, nrhs, a, offsetA, lda, ipiv, offsetIpiv, b, offsetB, ldb);
        }
    }

    public static <N extends Scalar<N>> void invoke(final boolean transpose, final int n, final int nrhs, final N[] a, final int offsetA, final int lda,
            final int[] ipiv, final int offsetIpiv, final N[] b, final int offsetB, final int ldb, final Scalar.Factory<N> scalar) {

        ArrayOperation.checkArgument("GETRS", "n", n >= 0);
        ArrayOperation.checkArgument("GETRS", "nrhs", nrhs >= 0);
        ArrayOperation.checkArgument("GETRS", "lda", lda >= Math.max(1, n));
        ArrayOperation.checkArgument("GETRS", "ldb", ldb >= Math.max(1, n));

        if (n == 0 || nrhs == 0) {
            return;
        }

        JVM.invoke(transpose, n, nrhs, a, offsetA, lda, ipiv, offsetIpiv, b, offsetB, ldb, scalar);
    }

    /**
     * Writes the inverse of the LU-factorised n-by-n matrix into b, by solving A * X = I (no right-hand sides needed as input).
     */
    public static void invokeIdentity(final int n, final double[] a, final int offsetA, final int lda, final int[] ipiv, final int offsetIpiv, final double[] b,
            final int offsetB, final int ldb) {

        // No nrhs is taken: the identity columns are generated internally, and all n columns of b,
        // ldb apart, are overwritten.
        ArrayOperation.checkArgument("GETRS", "n", n >= 0);
        ArrayOperation.checkArgument("GETRS", "lda", lda >= Math.max(1, n));
        ArrayOperation.checkArgument("GETRS", "ldb", ldb >= Math.max(1, n));

        // For n == 0 the method returns before ipiv is read.
        if (n == 0) {
            return;
        }

        JVM.invokeIdentity(n, a, offsetA, lda, ipiv, offsetIpiv, b, offsetB, ldb);
    }

    public static <N extends Scalar<N>> void invokeIdentity(final int n, final N[] a, final int offsetA, final int lda, final int[] ipiv, final int offsetIpiv,
            final N[] b, final int offsetB, final int ldb, final Scalar.Factory<N> scalar) {

        ArrayOperation.checkArgument("GETRS", "n", n >= 0);
        ArrayOperation.checkArgument("GETRS", "lda", lda >= Math.max(1, n));
        ArrayOperation.checkArgument("GETRS", "ldb", ldb >= Math.max(1, n));

        if (n == 0) {
            return;
        }

        JVM.invokeIdentity(n, a, offsetA, lda, ipiv, offsetIpiv, b, offsetB, ldb, scalar);
    }

    /**
     * Follows the same steps and order as JVM.solve, but goes through TRSV.invoke instead of
     * TRSV.JVM.invoke and always handles the columns one after another.
     */
    private static void solveColumns(final boolean transpose, final int n, final int nrhs, final double[] a, final int offsetA, final int lda, final int[] ipiv,
            final int offsetIpiv, final double[] b, final int offsetB, final int ldb) {
        for (int j = 0; j < nrhs; j++) {
            final int jb = offsetB + j * ldb;
            if (transpose) {
                TRSV.invoke(true, true, false, n, a, offsetA, lda, b, jb, 1);
                TRSV.invoke(false, true, true, n, a, offsetA, lda, b, jb, 1);
                JVM.interchange(n, ipiv, offsetIpiv, b, jb, true);
            } else {
                JVM.interchange(n, ipiv, offsetIpiv, b, jb, false);
                TRSV.invoke(false, false, true, n, a, offsetA, lda, b, jb, 1);
                TRSV.invoke(true, false, false, n, a, offsetA, lda, b, jb, 1);
            }
        }
    }

}
