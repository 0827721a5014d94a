/*
 * Tests GETRS on GETRF's factors: solving A * x = b and A^T * x = b for 3 and 9 right-hand sides,
 * inverting a matrix, and doing both exactly with Fractions. Each right-hand side is built by
 * multiplying a known x, so the solve must give that x back. GETRS.THRESHOLD is shared static
 * state, lowered to 1 before each test and restored after it.
 */
package org.ojalgo.matrix.operation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GETRSTest {

    /**
     * 5-by-5, column-major; its largest first-column entry is in row 1, so GETRF swaps rows.
     */
    private static final double[] A = { 1, 6, 2, 0, 4, 4, 1, 7, 3, 0, 2, 0, 1, 8, 1, 0, 2, 5, 1, 3, 3, 1, 0, 2, 9 };

    private static final Fraction[] EXACT = Fraction.of(1, 3, 0, 2, 1, 1, 0, 2, 1);

    private int threshold;

    @BeforeEach
    void lowerThreshold() {
        // So that the columns are divided across cores on small input
        threshold = GETRS.THRESHOLD;
        GETRS.THRESHOLD = 1;
    }

    @AfterEach
    void restoreThreshold() {
        GETRS.THRESHOLD = threshold;
    }

    @Test
    void solvesSeriallyAndDividedWithAndWithoutTranspose() {

        double[] lu = A.clone();
        int[] ipiv = new int[5];
        assertEquals(0, GETRF.invoke(5, 5, lu, 0, 5, ipiv, 0));

        // transposed holds A^T in column-major order, with element (k, i) equal to A(i, k).
        double[] transposed = new double[25];
        for (int i = 0; i < 5; i++) {
            for (int k = 0; k < 5; k++) {
                transposed[i * 5 + k] = A[k * 5 + i];
            }
        }

        // 3 columns take the serial path, 9 the divided one
        for (int nrhs : new int[] { 3, 9 }) {
            double[] x = new double[5 * nrhs];
            for (int i = 0; i < x.length; i++) {
                // i % 7 - 3 cycles through -3 to 3, so the solutions mix signs and zeros.
                x[i] = i % 7 - 3;
            }
            for (boolean transpose : new boolean[] { false, true }) {
                double[] b = GETRFTest.multiply(5, 5, nrhs, transpose ? transposed : A, x);
                // b is overwritten in place with the solution, using ldb 5.
                GETRS.invoke(transpose, 5, nrhs, lu, 0, 5, ipiv, 0, b, 0, 5);
                assertArrayEquals(x, b, 1e-12, "nrhs " + nrhs + ", transpose " + transpose);
            }
        }
    }

    @Test
    void invertsWithRowSwaps() {

        double[] lu = A.clone();
        int[] ipiv = new int[5];
        GETRF.invoke(5, 5, lu, 0, 5, ipiv, 0);

        double[] inverse = new double[25];
        GETRS.invokeIdentity(5, lu, 0, 5, ipiv, 0, inverse, 0, 5);

        double[] identity = new double[25];
        for (int i = 0; i < 5; i++) {
            identity[i * 5 + i] = 1.0;
        }
        // A times the computed inverse must equal the identity to within rounding.
        assertArrayEquals(identity, GETRFTest.multiply(5, 5, 5, A, inverse), 1e-12);
    }

    @Test
    void solvesAndInvertsGenericElementsExactly() {

        Fraction[] lu = EXACT.clone();
        int[] ipiv = new int[3];
        GETRF.invoke(3, 3, lu, 0, 3, ipiv, 0, Fraction.FACTORY);

        // A * (1, 2, 3) = (5, 11, 5) and A^T * (1, 2, 3) = (7, 7, 7)
        Fraction[] b = Fraction.of(5, 11, 5, 7, 7, 7);
        // The first column of b is solved with A and the second, starting at offset 3, with A^T;
        // both calls use the same factors and pivots.
        GETRS.invoke(false, 3, 1, lu, 0, 3, ipiv, 0, b, 0, 3, Fraction.FACTORY);
        GETRS.invoke(true, 3, 1, lu, 0, 3, ipiv, 0, b, 3, 3, Fraction.FACTORY);
        assertArrayEquals(Fraction.of(1, 2, 3, 1, 2, 3), b);

        Fraction[] inverse = new Fraction[9];
        GETRS.invokeIdentity(3, lu, 0, 3, ipiv, 0, inverse, 0, 3, Fraction.FACTORY);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                Fraction sum = Fraction.of(0);
                for (int k = 0; k < 3; k++) {
                    sum = sum.add(EXACT[k * 3 + i].multiply(inverse[j * 3 + k]));
                }
                assertEquals(Fraction.of(i == j ? 1 : 0), sum);
            }
        }
    }

}
