/*
 * Exact rational numbers over long, used to run the generic Scalar overloads in tests. Instances
 * are immutable and reduced to lowest terms with a denominator that is never negative, so equals
 * and hashCode can compare the fields directly. Products and sums go through Math's exact methods,
 * so they throw ArithmeticException on overflow instead of wrapping. FACTORY supplies arrays, zero
 * and one to the generic routines.
 */
package org.ojalgo.matrix.operation;

import org.ojalgo.scalar.Scalar;

/**
 * Test helper: exact fractions over long, for the generic overloads.
 */
final class Fraction implements Scalar<Fraction> {

    static final Scalar.Factory<Fraction> FACTORY = new Scalar.Factory<>() {

        public Fraction[] newArrayInstance(final int length) {
            return new Fraction[length];
        }

        public Fraction one() {
            return Fraction.of(1);
        }

        public Fraction zero() {
            return Fraction.of(0);
        }

    };

    static Fraction of(final long numerator) {
        return new Fraction(numerator, 1);
    }

    static Fraction[] of(final long... numerators) {
        Fraction[] retVal = new Fraction[numerators.length];
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = Fraction.of(numerators[i]);
        }
        return retVal;
    }

    static Fraction of(final long numerator, final long denominator) {
        return new Fraction(numerator, denominator);
    }

    private final long myDenominator;
    private final long myNumerator;

    private Fraction(final long numerator, final long denominator) {
        // The gcd of 0 and 0 is 0, so max keeps the divisor at least 1. For example, (4, -6) gives
        // gcd 2 and sign -1, which yields -2/3.
        long gcd = Math.max(1, gcd(Math.abs(numerator), Math.abs(denominator)));
        long sign = denominator < 0 ? -1 : 1;
        myNumerator = sign * numerator / gcd;
        myDenominator = sign * denominator / gcd;
    }

    private static long gcd(final long a, final long b) {
        // Euclid's algorithm on non-negative inputs, where gcd(a, 0) is a.
        return b == 0 ? a : gcd(b, a % b);
    }

    public Fraction add(final Fraction arg) {
        // Cross-multiplies, and the constructor then reduces: 1/2 + 1/3 = (1*3 + 1*2)/(2*3) = 5/6.
        return new Fraction(Math.addExact(Math.multiplyExact(myNumerator, arg.myDenominator), Math.multiplyExact(arg.myNumerator, myDenominator)),
                Math.multiplyExact(myDenominator, arg.myDenominator));
    }

    public Fraction divide(final Fraction arg) {
        // Multiplies by the reciprocal, so the numerator takes arg's denominator and the
        // denominator takes arg's numerator.
        return new Fraction(Math.multiplyExact(myNumerator, arg.myDenominator), Math.multiplyExact(myDenominator, arg.myNumerator));
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof Fraction && ((Fraction) obj).myNumerator == myNumerator && ((Fraction) obj).myDenominator == myDenominator;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because reduced fields make equal values have identical fields.
        return Long.hashCode(myNumerator * 31 + myDenominator);
    }

    public boolean isZero() {
        return myNumerator == 0;
    }

    public Fraction multiply(final Fraction arg) {
        return new Fraction(Math.multiplyExact(myNumerator, arg.myNumerator), Math.multiplyExact(myDenominator, arg.myDenominator));
    }

    public Fraction negate() {
        return new Fraction(-myNumerator, myDenominator);
    }

    public double norm() {
        // The absolute value as a double; for example, -3/4 gives 0.75.
        return Math.abs((double) myNumerator / myDenominator);
    }

    public Fraction subtract(final Fraction arg) {
        return this.add(arg.negate());
    }

    @Override
    public String toString() {
        // Whole numbers print without a denominator, so 3 rather than 3/1.
        return myDenominator == 1 ? Long.toString(myNumerator) : myNumerator + "/" + myDenominator;
    }

}
