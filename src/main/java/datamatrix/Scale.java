/*
 * Mutable holder of one double factor, with no behaviour of its own.
 */
package datamatrix;

final class Scale {
    double factor;
}
