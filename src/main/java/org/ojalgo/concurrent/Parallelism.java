/*
 * Makes dividers sized to the processor count, starting with a threshold of 1.
 */
package org.ojalgo.concurrent;

public enum Parallelism {

    /**
     * The number of available processors
     */
    CORES;

    public DivideAndConquer.Divider newDivider() {
        return new DivideAndConquer.Divider(Runtime.getRuntime().availableProcessors(), 1);
    }

}
