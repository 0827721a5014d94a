/*
 * Holds zero and one as named double constants.
 */
package org.ojalgo.function.constant;

public abstract class PrimitiveMath {

    public static final double ZERO = 0.0;

    public static final double ONE = 1.0;

}
