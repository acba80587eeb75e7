/*
 * Mutable pair of int coordinates, x and y, with no behaviour of its own.
 */
package datamatrix;

final class Point {
    int x;
    int y;
}
