import java.util.Arrays;

import org.ojalgo.matrix.operation.GETRF;
import org.ojalgo.matrix.operation.GETRS;

/**
 * Factorises A = [[0, 2, 1], [1, 1, 0], [2, 0, 1]] with GETRF, solves A * x = (5, 3, 3) with GETRS
 * and prints x, (1, 2, 1), and the inverse of A.
 */
public class SolveExample {

    public static void main(final String[] args) {

        // Column-major: element (i, k) at k * 3 + i
        double[] lu = { 0, 1, 2, 2, 1, 0, 1, 0, 1 };
        int[] ipiv = new int[3];
        System.out.println("GETRF: " + GETRF.invoke(3, 3, lu, 0, 3, ipiv, 0) + ", ipiv " + Arrays.toString(ipiv));

        double[] x = { 5, 3, 3 };
        GETRS.invoke(false, 3, 1, lu, 0, 3, ipiv, 0, x, 0, 3);
        System.out.println("x = " + Arrays.toString(x));

        double[] inverse = new double[9];
        GETRS.invokeIdentity(3, lu, 0, 3, ipiv, 0, inverse, 0, 3);
        System.out.println("inverse, by rows:");
        for (int i = 0; i < 3; i++) {
            System.out.println("  " + inverse[i] + " " + inverse[3 + i] + " " + inverse[6 + i]);
        }
    }

}
