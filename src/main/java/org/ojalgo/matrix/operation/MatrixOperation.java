package org.ojalgo.matrix.operation;

public interface MatrixOperation {

    /**
     * The fewest items that one parallel task takes, where the work of one item is the product of
     * dims, so that a task's work is at least threshold squared. Never below 1; no work at all gives
     * Integer.MAX_VALUE, so nothing is split.
     */
    static int chunk(final int threshold, final int... dims) {
        double work = 1.0;
        for (int dim : dims) {
            work *= dim;
        }
        return MatrixOperation.chunk(threshold, work);
    }

    static int chunk(final int threshold, final double work) {
        return Math.max(1, (int) Math.ceil((double) threshold * threshold / work));
    }

}
