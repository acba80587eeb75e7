/*
 * Mutable rectangle of double x, y, width and height, with no behaviour of its own.
 */
package datamatrix;

final class RectD {
    double x;
    double y;
    double width;
    double height;
}
