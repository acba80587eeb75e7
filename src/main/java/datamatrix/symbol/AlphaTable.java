package datamatrix.symbol;

/**
 * The C40 Shift 1 set: ASCII 0 to 31, padded with spaces to the 40 values of a C40 set.
 */
public final class AlphaTable {
   public static final String alphabet;

   static {
      char[] set = new char[40];
      for (int i = 0; i < set.length; i++) {
         // Positions 32 to 39 only pad the set to 40; each is a space.
         set[i] = (char) (i < 32 ? i : 0x20);
      }
      alphabet = new String(set);
   }
}
