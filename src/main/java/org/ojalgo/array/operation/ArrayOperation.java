package org.ojalgo.array.operation;

public interface ArrayOperation {

    /**
     * Throws IllegalArgumentException, naming the routine and the argument, when valid is false.
     */
    static void checkArgument(final String routine, final String argument, final boolean valid) {
        if (!valid) {
            throw new IllegalArgumentException(routine + ": illegal value of argument " + argument);
        }
    }

}
