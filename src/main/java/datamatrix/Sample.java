package datamatrix;

import datamatrix.symbol.SymbolInfo;

/**
 * Pairs a sampled value with its index, and keeps the state of one scan of a grey image for a
 * Data Matrix symbol: dark modules on a light ground, upright, each module 2 pixels or more.
 */
final class Sample {
    double value;
    int index;

    // Set by DataMatrixDecoder before scan()
    int phase;
    int startRow;
    int startCol;
    int lastIndex;
    int width;
    int height;
    int pixelStep;
    int stepY;
    int gridCols;
    int gridRows;
    int threshold;
    byte[][] image;

    // Left by scan()
    int errorCode;
    Output output;
    private int corrected;
    private int level;

    /** The decoded bytes: the first length of them are the data. */
    static final class Output {
        byte[] bytes;
        int length;
    }

    /**
     * Looks for the solid L of the finder from the bottom row up, checks the alternating edges for
     * the symbol's size, samples every module and decodes the grid.
     */
    final void scan() {
        output = null;
        try {
            int min = 255;
            int max = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int grey = image[y][x] & 0xFF;
                    min = Math.min(min, grey);
                    max = Math.max(max, grey);
                }
            }
            if (max - min < threshold) {
                errorCode = 3;
                return;
            }
            level = (min + max) / 2;
            errorCode = 1;
            for (startRow = height - 1; startRow >= 0; startRow -= stepY) {
                for (int x = 0; x < width; x += pixelStep) {
                    if (!dark(x, startRow)) {
                        continue;
                    }
                    startCol = x;
                    while (x < width && dark(x, startRow)) {
                        x++;
                    }
                    int runWidth = x - startCol;
                    if (runWidth < 20) {
                        continue;
                    }
                    int top = startRow;
                    while (top > 0 && dark(startCol + 1, top - 1)) {
                        top--;
                    }
                    int runHeight = startRow - top + 1;
                    if (Math.abs(runHeight - runWidth) > runWidth / 10 + 2) {
                        continue;
                    }
                    if (errorCode == 1) {
                        errorCode = 2;
                    }
                    if (readSymbol(top, runWidth, runHeight)) {
                        return;
                    }
                }
            }
        } catch (RuntimeException e) {
            errorCode = 100;
        }
    }

    /** The number of mended codewords after a decode, or minus the error code. */
    final int getResultCode() {
        return errorCode == 0 ? corrected : -errorCode;
    }

    private boolean dark(int x, int y) {
        return (image[y][x] & 0xFF) < level;
    }

    /** Whether module (col, row) of an n-module box is dark; row 0 is the bottom row. */
    private boolean module(int top, int w, int h, int n, int col, int row) {
        return dark(startCol + (2 * col + 1) * w / (2 * n), top + (2 * (n - row) - 1) * h / (2 * n));
    }

    /**
     * Finds the size whose edges fit the box best: bottom row and left column solid, top row and
     * right column alternating from a dark corner. Then samples and decodes the grid.
     */
    private boolean readSymbol(int top, int w, int h) {
        int best = 0;
        int bestMisses = Integer.MAX_VALUE;
        for (int i = 0; i < SymbolInfo.symbols.length; i++) {
            int n = SymbolInfo.symbols[i].width;
            if (n != SymbolInfo.symbols[i].height || 2 * n > w) {
                continue;
            }
            int misses = 0;
            for (int k = 0; k < n; k++) {
                boolean even = k % 2 == 0;
                misses += (module(top, w, h, n, k, 0) ? 0 : 1) + (module(top, w, h, n, 0, k) ? 0 : 1)
                        + (module(top, w, h, n, k, n - 1) == even ? 0 : 1)
                        + (module(top, w, h, n, n - 1, k) == even ? 0 : 1);
            }
            if (misses < bestMisses) {
                best = n;
                bestMisses = misses;
            }
        }
        if (best == 0 || bestMisses > best / 4) {
            return false;
        }
        boolean[][] modules = new boolean[best][best];
        for (int row = 0; row < best; row++) {
            for (int col = 0; col < best; col++) {
                modules[row][col] = module(top, w, h, best, col, row);
            }
        }
        MatrixDecoder decoder = new MatrixDecoder(modules, best, best);
        if (!decoder.extractRegion()) {
            errorCode = 4;
            return true;
        }
        decoder.readCodewords();
        corrected = decoder.correctErrors();
        if (corrected < 0) {
            errorCode = 5;
            return true;
        }
        decoder.decodeCodewords();
        output = new Output();
        output.bytes = decoder.output;
        output.length = decoder.outputLength;
        errorCode = 0;
        return true;
    }
}
