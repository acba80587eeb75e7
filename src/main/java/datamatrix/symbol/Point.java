/*
 * Mutable pair of integer coordinates with package-private fields.
 */
package datamatrix.symbol;

final class Point {
   int xCoordinate;
   int yCoordinate;

   Point() {
   }
}
