/*
 * Tests GETRF's LU factorisation on double and Fraction input: square, wide, singular and offset
 * storage, with and without pivoting. assertFactors rebuilds L and U from the overwritten array,
 * multiplies them, and compares the result with the original after the recorded row swaps. Each
 * test lowers the shared static GETRF.THRESHOLD to 1 and restores it afterwards. GETRSTest also
 * uses the multiply helper here.
 */
package org.ojalgo.matrix.operation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GETRFTest {

    /**
     * C = A * B, all column-major, A m-by-k and B k-by-n.
     */
    static double[] multiply(final int m, final int k, final int n, final double[] a, final double[] b) {
        // The loop order j, p, i adds column p of A, scaled by B(p, j), into column j of C, so the
        // inner loop reads contiguous memory.
        double[] retVal = new double[m * n];
        for (int j = 0; j < n; j++) {
            for (int p = 0; p < k; p++) {
                for (int i = 0; i < m; i++) {
                    retVal[j * m + i] += a[p * m + i] * b[j * k + p];
                }
            }
        }
        return retVal;
    }

    /**
     * Rebuilds L and U from what GETRF left in lu, and checks P * A = L * U.
     */
    private static void assertFactors(final int m, final int n, final double[] original, final double[] lu, final int offset, final int lda,
            final int[] ipiv) {
        int r = Math.min(m, n);
        double[] permuted = original.clone();
        // ipiv holds 1-based row indices, applied in the order j = 0, 1, ..., as GETRF made them;
        // swapping whole rows of the original reproduces P * A.
        for (int j = 0; j < r; j++) {
            for (int k = 0; k < n; k++) {
                double tmp = permuted[k * m + j];
                permuted[k * m + j] = permuted[k * m + ipiv[j] - 1];
                permuted[k * m + ipiv[j] - 1] = tmp;
            }
        }
        double[] l = new double[m * r];
        double[] u = new double[r * n];
        for (int k = 0; k < r; k++) {
            for (int i = 0; i < m; i++) {
                // L is m-by-r and unit lower trapezoidal: ones on the diagonal, the stored
                // multipliers below it, and zeros above it.
                l[k * m + i] = i == k ? 1.0 : i > k ? lu[offset + k * lda + i] : 0.0;
            }
        }
        for (int k = 0; k < n; k++) {
            // U is r-by-n and upper trapezoidal: column k takes rows 0 through min(k, r - 1) of
            // the stored column.
            for (int i = 0; i <= Math.min(k, r - 1); i++) {
                u[k * r + i] = lu[offset + k * lda + i];
            }
        }
        assertArrayEquals(permuted, multiply(m, r, n, l, u), 1e-12);
    }

    private int threshold;

    @BeforeEach
    void lowerThreshold() {
        // So that small matrices take the divided update too
        threshold = GETRF.THRESHOLD;
        // The field is static, so without restoreThreshold later tests would inherit the value 1.
        GETRF.THRESHOLD = 1;
    }

    @AfterEach
    void restoreThreshold() {
        GETRF.THRESHOLD = threshold;
    }

    @Test
    void factorisesWithRowSwapsSquareAndRectangular() {

        double[] square = { 1, 5, 2, 9, 2, 6, 8, 1, 3, 7, 1, 4, 4, 9, 3, 2 };
        double[] lu = square.clone();
        int[] ipiv = new int[4];
        assertEquals(0, GETRF.invoke(4, 4, lu, 0, 4, ipiv, 0));
        // The largest first-column entry, 9, is in row 4 (1-based), so that row becomes the first
        // pivot.
        assertEquals(4, ipiv[0]);
        assertFactors(4, 4, square, lu, 0, 4, ipiv);

        // 4-by-6, stored from offset 2 with lda 5
        double[] wide = { 2, 1, 9, 5, 7, 8, 0, 3, 1, 2, 4, 6, 8, 8, 5, 0, 2, 4, 2, 2, 8, 5, 3, 8 };
        // The array holds two leading unused entries and then six columns of five slots, of which
        // only the first four hold data.
        double[] stored = new double[2 + 6 * 5];
        for (int k = 0; k < 6; k++) {
            System.arraycopy(wide, k * 4, stored, 2 + k * 5, 4);
        }
        int[] pivots = new int[4];
        assertEquals(0, GETRF.invoke(4, 6, stored, 2, 5, pivots, 0));
        assertFactors(4, 6, wide, stored, 2, 5, pivots);
    }

    @Test
    void reportsTheFirstZeroPivotAndRejectsBadArguments() {

        // The second column is twice the first; the third is independent
        double[] singular = { 4, 2, 1, 8, 4, 2, 1, 3, 5 };
        double[] lu = singular.clone();
        int[] ipiv = new int[3];
        // GETRF returns the 1-based index of the first zero pivot. Eliminating with pivot 4
        // cancels the dependent second column, so pivot 2 is zero, yet the factors still satisfy P
        // * A = L * U.
        assertEquals(2, GETRF.invoke(3, 3, lu, 0, 3, ipiv, 0));
        assertFactors(3, 3, singular, lu, 0, 3, ipiv);

        // An lda of 2 is less than m = 3, so the call is rejected.
        assertThrows(IllegalArgumentException.class, () -> GETRF.invoke(3, 3, singular.clone(), 0, 2, new int[3], 0));
    }

    @Test
    void factorisesWithoutPivoting() {

        double[] a = { 2, 4, 8, 1, 3, 7, 1, 3, 9 };
        double[] lu = a.clone();
        assertEquals(0, GETRF.invokeWithoutPivoting(3, 3, lu, 0, 3));
        // Pivots 1, 2, 3 make every swap in assertFactors exchange a row with itself.
        assertFactors(3, 3, a, lu, 0, 3, new int[] { 1, 2, 3 });

        // A zero on the diagonal is a zero pivot, even with a nonzero entry below it
        assertEquals(1, GETRF.invokeWithoutPivoting(2, 2, new double[] { 0, 1, 1, 0 }, 0, 2));
    }

    @Test
    void factorisesGenericElementsExactly() {

        Fraction[] lu = Fraction.of(1, 3, 0, 2, 1, 1, 0, 2, 1);
        int[] ipiv = new int[3];
        assertEquals(0, GETRF.invoke(3, 3, lu, 0, 3, ipiv, 0, Fraction.FACTORY));

        // Row 2 (1-based) holds the largest first-column entry, 3, and is swapped to the top. In
        // the second column, 5/3 beats 1, so no further swap is needed. Exact arithmetic allows a
        // comparison with no tolerance; for example, the last pivot is 1 - (3/5)(-2/3) = 7/5.
        assertArrayEquals(new int[] { 2, 2, 3 }, ipiv);
        assertArrayEquals(new Fraction[] { Fraction.of(3), Fraction.of(1, 3), Fraction.of(0), Fraction.of(1), Fraction.of(5, 3), Fraction.of(3, 5),
                Fraction.of(2), Fraction.of(-2, 3), Fraction.of(7, 5) }, lu);
    }

}
