package org.ojalgo.scalar;

/**
 * An element of a number field, for the generic overloads. The caller hands in its own number
 * type.
 */
public interface Scalar<N extends Scalar<N>> {

    interface Factory<N extends Scalar<N>> {

        N[] newArrayInstance(int length);

        N one();

        N zero();

    }

    N add(N arg);

    N divide(N arg);

    boolean isZero();

    N multiply(N arg);

    N negate();

    /**
     * The magnitude, by which pivots are compared.
     */
    double norm();

    N subtract(N arg);

}
