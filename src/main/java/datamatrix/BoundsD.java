/*
 * Mutable box given by double x, y, width and height, with no behaviour of its own.
 */
package datamatrix;

final class BoundsD {
    double x;
    double y;
    double width;
    double height;
}
