package datamatrix.symbol;

/**
 * Data Matrix Reed-Solomon error correction over GF(256) with the primitive polynomial 0x12D; the
 * generator's roots are alpha^1 to alpha^errorCount.
 */
public final class ReedSolomon {
   /**
    * exp is twice 255 long, so mul and div can index log sums directly, with no mod 255: mul
    * reaches at most 254 + 254 = 508.
    */
   private static final int[] exp = new int[512];
   private static final int[] log = new int[256];

   static {
      int x = 1;
      for (int i = 0; i < 255; i++) {
         exp[i] = x;
         log[x] = i;
         x <<= 1;
         // Reducing by 0x12D keeps x a byte: 0x80 << 1 = 0x100, which ^ 0x12D gives 0x2D.
         if (x > 255) {
            x ^= 0x12D;
         }
      }
      for (int i = 255; i < 512; i++) {
         exp[i] = exp[i - 255];
      }
   }

   private static int mul(int a, int b) {
      return a == 0 || b == 0 ? 0 : exp[log[a] + log[b]];
   }

   /**
    * b must not be zero.
    */
   private static int div(int a, int b) {
      return a == 0 ? 0 : exp[log[a] + 255 - log[b]];
   }

   /** Value at x of the polynomial whose coefficient of x^i is p[i], for the first n terms. */
   private static int eval(int[] p, int n, int x) {
      int y = 0;
      // Horner's rule, from the highest term down.
      for (int i = n - 1; i >= 0; i--) {
         y = mul(y, x) ^ p[i];
      }
      return y;
   }

   /**
    * Mends one block in place. block[i] is the coefficient of x^i, so the last codeword comes
    * first. Returns the number of mended codewords, or -1 when the block has more errors than
    * errorCount / 2.
    */
   public static int correct(int dataCount, int errorCount, short[] block) {
      int n = dataCount + errorCount;
      int[] r = new int[n];
      for (int i = 0; i < n; i++) {
         r[i] = block[i] & 0xff;
      }
      int[] s = new int[errorCount];
      boolean clean = true;
      for (int j = 0; j < errorCount; j++) {
         // Syndrome j is the received polynomial at alpha^(j+1), one per error codeword.
         s[j] = eval(r, n, exp[j + 1]);
         clean &= s[j] == 0;
      }
      if (clean) {
         return 0;
      }
      // Berlekamp-Massey: the error locator lambda of degree l
      int[] lambda = new int[errorCount + 1];
      int[] prev = new int[errorCount + 1];
      lambda[0] = 1;
      prev[0] = 1;
      int l = 0;
      // The power of x that prev is multiplied by, counting the steps since prev was last saved.
      int shift = 1;
      int lastDelta = 1;
      for (int k = 0; k < errorCount; k++) {
         int delta = s[k];
         for (int i = 1; i <= l; i++) {
            delta ^= mul(lambda[i], s[k - i]);
         }
         if (delta == 0) {
            shift++;
            continue;
         }
         int[] old = (int[]) lambda.clone();
         int f = div(delta, lastDelta);
         // Terms past x^errorCount are dropped; lambda never holds more.
         for (int i = 0; i + shift <= errorCount; i++) {
            lambda[i + shift] ^= mul(f, prev[i]);
         }
         // The locator grows only when 2l <= k; prev then keeps the locator from before this
         // update.
         if (2 * l <= k) {
            l = k + 1 - l;
            prev = old;
            lastDelta = delta;
            shift = 1;
         } else {
            shift++;
         }
      }
      // A locator of degree above errorCount / 2 cannot be solved: with 5 error codewords, l may
      // be at most 2.
      if (2 * l > errorCount) {
         return -1;
      }
      // omega = s * lambda mod x^errorCount, the error evaluator
      int[] omega = new int[errorCount];
      for (int i = 0; i < errorCount; i++) {
         for (int j = 0; j <= i && j <= l; j++) {
            omega[i] ^= mul(lambda[j], s[i - j]);
         }
      }
      // Chien search for the error positions, Forney for their values
      int found = 0;
      for (int i = 0; i < n; i++) {
         // alpha^-i is a root of lambda when position i is in error; for i = 0, (255 - 0) % 255 =
         // 0 gives 1.
         int xInv = exp[(255 - i) % 255];
         if (eval(lambda, l + 1, xInv) != 0) {
            continue;
         }
         int derivative = 0;
         // In GF(2^8) the formal derivative keeps only the odd powers, each as xInv^(j-1).
         for (int j = 1; j <= l; j += 2) {
            derivative ^= mul(lambda[j], j == 1 ? 1 : exp[(log[xInv] * (j - 1)) % 255]);
         }
         if (derivative == 0) {
            return -1;
         }
         // With roots starting at alpha^1, the value is omega / lambda' at xInv, with no extra
         // power of x.
         r[i] ^= div(eval(omega, errorCount, xInv), derivative);
         found++;
      }
      // Fewer roots than the degree means the errors lie outside the block.
      if (found != l) {
         return -1;
      }
      // The syndromes are checked again, so a wrong correction is refused.
      for (int j = 0; j < errorCount; j++) {
         if (eval(r, n, exp[j + 1]) != 0) {
            return -1;
         }
      }
      // block is only written once every check has passed; on -1 it is left as given.
      for (int i = 0; i < n; i++) {
         block[i] = (short) r[i];
      }
      return l;
   }
}
