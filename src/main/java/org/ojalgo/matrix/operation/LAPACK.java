package org.ojalgo.matrix.operation;

/**
 * Marks the LAPACK routines of this package, such as GETRF and GETRS.
 */
public interface LAPACK {

}
