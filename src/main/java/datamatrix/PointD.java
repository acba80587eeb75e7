/*
 * Mutable pair of double coordinates, x and y, with no behaviour of its own.
 */
package datamatrix;

final class PointD {
    double x;
    double y;
}
