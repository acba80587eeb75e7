/*
 * Holds a fixed table of 30 symbol layouts, built once in a static initializer: 24 square sizes
 * from 10x10 to 144x144, then 6 rectangular ones. Each entry gives the full size in modules, the
 * data and error codeword counts per block, the number of interleaved blocks and the size of one
 * data region. The table is a public static array, so callers read or search it directly.
 */
package datamatrix.symbol;

public final class SymbolInfo {
   public int width;
   public int height;
   /**
    * Counted per interleaved block: 52x52 has 2 blocks of 102 data codewords, 204 in all.
    */
   public int dataCodewords;
   public int errorCodewords;
   public int interleavedBlocks;
   /**
    * Each data region plus a two-module border fills the symbol: 10 = 8 + 2, and 52 = 2 x (24 +
    * 2).
    */
   public int dataRegionWidth;
   public int dataRegionHeight;
   public static SymbolInfo[] symbols;

   /**
    * Only the first seven arguments are stored; the mapping size and total data codewords are
    * taken but not kept. For 52x52 they are 48x48 (2x2 regions of 24) and 204.
    */
   private SymbolInfo(int width, int height, int dataCodewords, int errorCodewords, int interleavedBlocks, int dataRegionWidth, int dataRegionHeight, int mappingWidth, int mappingHeight, int totalDataCodewords) {
      this.width = width;
      this.height = height;
      this.dataCodewords = dataCodewords;
      this.errorCodewords = errorCodewords;
      this.interleavedBlocks = interleavedBlocks;
      this.dataRegionWidth = dataRegionWidth;
      this.dataRegionHeight = dataRegionHeight;
   }

   static {
      symbols = new SymbolInfo[]{new SymbolInfo(10, 10, 3, 5, 1, 8, 8, 8, 8, 3), new SymbolInfo(12, 12, 5, 7, 1, 10, 10, 10, 10, 5), new SymbolInfo(14, 14, 8, 10, 1, 12, 12, 12, 12, 8), new SymbolInfo(16, 16, 12, 12, 1, 14, 14, 14, 14, 12), new SymbolInfo(18, 18, 18, 14, 1, 16, 16, 16, 16, 18), new SymbolInfo(20, 20, 22, 18, 1, 18, 18, 18, 18, 22), new SymbolInfo(22, 22, 30, 20, 1, 20, 20, 20, 20, 30), new SymbolInfo(24, 24, 36, 24, 1, 22, 22, 22, 22, 36), new SymbolInfo(26, 26, 44, 28, 1, 24, 24, 24, 24, 44), new SymbolInfo(32, 32, 62, 36, 1, 14, 14, 28, 28, 62), new SymbolInfo(36, 36, 86, 42, 1, 16, 16, 32, 32, 86), new SymbolInfo(40, 40, 114, 48, 1, 18, 18, 36, 36, 114), new SymbolInfo(44, 44, 144, 56, 1, 20, 20, 40, 40, 144), new SymbolInfo(48, 48, 174, 68, 1, 22, 22, 44, 44, 174), new SymbolInfo(52, 52, 102, 42, 2, 24, 24, 48, 48, 204), new SymbolInfo(64, 64, 140, 56, 2, 14, 14, 56, 56, 280), new SymbolInfo(72, 72, 92, 36, 4, 16, 16, 64, 64, 368), new SymbolInfo(80, 80, 114, 48, 4, 18, 18, 72, 72, 456), new SymbolInfo(88, 88, 144, 56, 4, 20, 20, 80, 80, 576), new SymbolInfo(96, 96, 174, 68, 4, 22, 22, 88, 88, 696), new SymbolInfo(104, 104, 136, 56, 6, 24, 24, 96, 96, 816), new SymbolInfo(120, 120, 175, 68, 6, 18, 18, 108, 108, 1050), new SymbolInfo(132, 132, 163, 62, 8, 20, 20, 120, 120, 1304), new SymbolInfo(144, 144, 156, 62, 10, 22, 22, 132, 132, 1558), new SymbolInfo(18, 8, 5, 7, 1, 16, 6, 16, 6, 3), new SymbolInfo(32, 8, 10, 11, 1, 14, 6, 28, 6, 11), new SymbolInfo(26, 12, 16, 14, 1, 24, 10, 24, 10, 16), new SymbolInfo(36, 12, 22, 18, 1, 16, 10, 32, 10, 22), new SymbolInfo(36, 16, 32, 24, 1, 16, 14, 32, 14, 32), new SymbolInfo(48, 16, 49, 28, 1, 22, 14, 44, 14, 49)};
   }
}
