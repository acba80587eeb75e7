/*
 * Turns a sampled grid of dark and light modules into the data bytes of a Data Matrix symbol.
 * Callers must run extractRegion, readCodewords, correctErrors and decodeCodewords in that order,
 * as Sample does. extractRegion checks the size and packs the data modules into matrix.
 * readCodewords walks the placement pattern into codewords, correctErrors repairs them in place
 * block by block, and decodeCodewords expands them into output and outputLength. The cursor pos
 * and the current character sets are fields shared by decodeCodewords and decodeSegment.
 */
package datamatrix;

import datamatrix.symbol.AlphaTable;
import datamatrix.symbol.ReedSolomon;
import datamatrix.symbol.SymbolInfo;

final class MatrixDecoder {

    /**
     * Shift-1 set for Text mode, built from these bytes with the platform default charset.
     */
    private static String lowerSet = new String(new byte[] {
        0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07,
        0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f,
        0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17,
        0x18, 0x19, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e, 0x1f,
        0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20
    });
    private boolean[][] modules;
    /**
     * Data modules as 0 or 1 once extractRegion has dropped the frame lines; readBit overwrites
     * each module it reads with -1.
     */
    private byte[][] matrix;
    private byte[] codewords;
    byte[] output;
    int outputLength;
    private int width;
    private int height;
    private int rows;
    private int cols;
    private int dataCodewords;
    private int errorCodewords;
    private int interleavedBlocks;
    /**
     * Data codewords over all blocks; decodeCodewords stops once pos reaches this value.
     */
    private int dataCapacity;
    private SegmentHeader segmentHeader;
    private int pos;
    private String upperSet;
    private String cSet;
    private String shift1Set;
    private String shift2Set;
    private static final int[] skipCounts = {
        1, 2, 3, 3
    };

    MatrixDecoder(boolean[][] data, int width, int height) {
        modules = data;
        this.width = width;
        this.height = height;
        matrix = new byte[width][height];
    }

    // Looks up the symbol size and strips the alignment patterns from the module grid
    final boolean extractRegion() {
        int dataRegionHeight = 0;
        int dataRegionWidth = 0;
        int skippedRows = 0;
        int skippedCols = 0;
        dataCapacity = 0;
        if(width <= 7 || height <= 7) {
            return false;
        }
        if(!isValidSize(width, height)) {
            return false;
        }
        // A size that isValidSize lists but the table has no entry for leaves dataCapacity at 0
        // and is rejected.
        for(int i = 0; i < SymbolInfo.symbols.length; i++) {
            if(SymbolInfo.symbols[i].width != width || SymbolInfo.symbols[i].height != height) {
                continue;
            }
            dataRegionHeight = SymbolInfo.symbols[i].dataRegionHeight;
            dataRegionWidth = SymbolInfo.symbols[i].dataRegionWidth;
            dataCodewords = SymbolInfo.symbols[i].dataCodewords;
            errorCodewords = SymbolInfo.symbols[i].errorCodewords;
            interleavedBlocks = SymbolInfo.symbols[i].interleavedBlocks;
            // Ten blocks hold two fewer than dataCodewords times ten, so 10 blocks of 156 give
            // 1560 - 2 = 1558.
            dataCapacity = dataCodewords * interleavedBlocks - 2 * (interleavedBlocks != 10 ? 0 : 1);
            break;
        }

        if(dataCapacity == 0) {
            return false;
        }
        // Each region is framed by one line on each side. With region height 12 in 14 rows, row %
        // 14 is 0 at row 0 and 13 at row 13, which leaves rows = 12. With height 14 in 32 rows,
        // rows 0, 15, 16 and 31 are dropped, which leaves 28.
        for(int row = 0; row < width; row++) {
            int regionRow;
            if((regionRow = row % (dataRegionHeight + 2)) == 0 || regionRow == dataRegionHeight + 1) {
                skippedRows++;
                continue;
            }
            // Reset for each kept row, so cols below comes from the last kept row; every row skips
            // the same columns.
            skippedCols = 0;
            for(int col = 0; col < height; col++) {
                int regionCol;
                if((regionCol = col % (dataRegionWidth + 2)) == 0 || regionCol == dataRegionWidth + 1) {
                    skippedCols++;
                    continue;
                }
                matrix[row - skippedRows][col - skippedCols] = (byte)(!modules[row][col] ? 0 : 1);
            }

        }

        rows = width - skippedRows;
        cols = height - skippedCols;
        return true;
    }

    // Runs Reed-Solomon correction on each interleaved block; returns the number of corrected errors
    final int correctErrors() {
        short block[] = new short[243];
        int countErrors = 0;
        int codewordCount;
        // Rejects a read shorter than one block's data plus error codewords, allowing for the one
        // extra element in codewords.
        if((codewordCount = dataCodewords + errorCodewords) >= codewords.length) {
            return -1;
        }
        codewordCount--;
        for(int blockIndex = 0; blockIndex < interleavedBlocks; blockIndex++) {
            // The last two of ten blocks carry one data codeword fewer; the decrements persist, so
            // a second call would lower the counts again.
            if(interleavedBlocks == 10 && blockIndex == interleavedBlocks - 2) {
                dataCodewords--;
                codewordCount--;
            }
            // Codeword i of block b sits at b + i * interleavedBlocks, so with 2 blocks, block 1
            // takes positions 1, 3, 5 and so on; they are stored in reverse order.
            for(int i = 0; i <= codewordCount; i++) {
                block[codewordCount - i] = (short)(codewords[blockIndex + i * interleavedBlocks] & 0xff);
            }

            int corrected;
            if((corrected = ReedSolomon.correct(dataCodewords, errorCodewords, block)) >= 0) {
                for(int k = 0; k <= codewordCount; k++) {
                    if((codewords[blockIndex + k * interleavedBlocks] & 0xff) != block[codewordCount - k]) {
                        codewords[blockIndex + k * interleavedBlocks] = (byte)block[codewordCount - k];
                    }
                }

                countErrors += corrected;
                continue;
            }
            // A failed block subtracts 10000, which makes the total negative unless the other
            // blocks report over 10000 corrections; Sample counts a negative total as failure.
            countErrors -= 10000;
        }

        return countErrors;
    }

    // Reads one module, wrapping negative coordinates, and marks it as used
    private final int readBit(int row, int col) {
        // Positions off the top or left edge wrap to the far side, with a shift set by the size
        // modulo 8: rows = 12 adds 4 - (16 % 8) = 4 to col.
        if(row < 0) {
            row += rows;
            col += 4 - (rows + 4) % 8;
        }
        if(col < 0) {
            col += cols;
            row += 4 - (cols + 4) % 8;
        }
        // Placement counts rows from the top, while matrix row 0 is the symbol's bottom row as
        // Sample samples it. The -1 left behind lets readCodewords skip positions already used.
        int value = matrix[rows - row - 1][col] & 0xff;
        matrix[rows - row - 1][col] = -1;
        return value;
    }

    /**
     * Packs three rows of modules ending at the anchor (row, col), minus the top-right one, into a
     * byte; (row - 2, col - 2) is the top bit and the anchor is the lowest bit.
     */
    private final byte readByteAt(int row, int col) {
        return (byte)(readBit(row - 2, col - 2) << 7 | readBit(row - 2, col - 1) << 6 | readBit(row - 1, col - 2) << 5 | readBit(row - 1, col - 1) << 4 | readBit(row - 1, col) << 3 | readBit(row, col - 2) << 2 | readBit(row, col - 1) << 1 | readBit(row, col));
    }

    // Walks the diagonal placement pattern, including the corner cases, to collect the codewords
    final void readCodewords() {
        byte buffer[] = new byte[2178];
        for(int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }

        int count = 0;
        // Starts at row 4, column 0, then alternates up-right and down-left diagonal sweeps.
        int row = 4;
        int col = 0;
        do {
            // At most one corner shape is read per pass, and only when the sweep is at its trigger
            // position and the column count fits; these shapes take fixed modules near the
            // corners.
            if(row == rows && col == 0) {
                buffer[count++] = (byte)(readBit(rows - 1, 0) << 7 | readBit(rows - 1, 1) << 6 | readBit(rows - 1, 2) << 5 | readBit(0, cols - 2) << 4 | readBit(0, cols - 1) << 3 | readBit(1, cols - 1) << 2 | readBit(2, cols - 1) << 1 | readBit(3, cols - 1));
                row -= 2;
                col += 2;
            } else
            if(row == rows - 2 && col == 0 && cols % 4 != 0) {
                buffer[count++] = (byte)(readBit(rows - 3, 0) << 7 | readBit(rows - 2, 0) << 6 | readBit(rows - 1, 0) << 5 | readBit(0, cols - 4) << 4 | readBit(0, cols - 3) << 3 | readBit(0, cols - 2) << 2 | readBit(0, cols - 1) << 1 | readBit(1, cols - 1));
                row -= 2;
                col += 2;
            } else
            if(row == rows - 2 && col == 0 && cols % 8 == 4) {
                buffer[count++] = (byte)(readBit(rows - 3, 0) << 7 | readBit(rows - 2, 0) << 6 | readBit(rows - 1, 0) << 5 | readBit(0, cols - 2) << 4 | readBit(0, cols - 1) << 3 | readBit(1, cols - 1) << 2 | readBit(2, cols - 1) << 1 | readBit(3, cols - 1));
                row -= 2;
                col += 2;
            } else
            if(row == rows + 4 && col == 2 && cols % 8 == 0) {
                buffer[count++] = (byte)(readBit(rows - 1, 0) << 7 | readBit(rows - 1, cols - 1) << 6 | readBit(0, cols - 3) << 5 | readBit(0, cols - 2) << 4 | readBit(0, cols - 1) << 3 | readBit(1, cols - 3) << 2 | readBit(1, cols - 2) << 1 | readBit(1, cols - 1));
                row -= 2;
                col += 2;
            }
            do {
                // Only the anchor is checked; a value below 0 means a corner shape already took
                // it.
                if(row < rows && col >= 0 && matrix[rows - row - 1][col] >= 0) {
                    buffer[count++] = readByteAt(row, col);
                }
                row -= 2;
                col += 2;
            } while(row >= 0 && col < cols);
            // One row down and three columns right begins the return sweep; row += 3, col++ below
            // begins the next upward one.
            row++;
            col += 3;
            do {
                if(row >= 0 && col < cols && matrix[rows - row - 1][col] >= 0) {
                    buffer[count++] = readByteAt(row, col);
                }
                row += 2;
                col -= 2;
            } while(row < rows && col >= 0);
            row += 3;
            col++;
        } while(row < rows || col < cols);
        // The walk stops once row and column are both past the grid; the extra element stays 0.
        codewords = new byte[count + 1];
        System.arraycopy(buffer, 0, codewords, 0, count);
    }

    // Decodes the data codewords into output, switching between the encodation modes
    final void decodeCodewords() {
        // A digit-pair codeword gives two bytes, the densest case below, so twice dataCapacity
        // covers the data and the closing 0.
        output = new byte[dataCapacity * 2 + 100];
        pos = 0;
        outputLength = 0;
        // 254 is ASCII, where decoding starts and where each other mode returns; 0 stops decoding.
        int mode = 254;
        // A structured append header (233 and three codewords) is skipped.
        if((codewords[0] & 0xff) == 233) {
            segmentHeader = new SegmentHeader();
            pos = 4;
        }
        do {
            if(pos >= dataCapacity || mode == 0) {
                break;
            }
            switch(mode) {
            // 238, 239 and 230 choose the X12, Text and C40 sets; decodeSegment always returns
            // 254.
            case 238:
                upperSet = "\r*> 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                mode = decodeSegment(238);
                break;

            case 239:
                upperSet = "*** 0123456789abcdefghijklmnopqrstuvwxyz";
                cSet = lowerSet;
                shift1Set = "!\"#$%&'()*+,-./:;<=>?@[\\]^_*************";
                shift2Set = "`ABCDEFGHIJKLMNOPQRSTUVWXYZ{|}~\177";
                mode = decodeSegment(239);
                break;

            case 230:
                upperSet = "*** 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                cSet = AlphaTable.alphabet;
                shift1Set = "!\"#$%&'()*+,-./:;<=>?@[\\]^_*************";
                shift2Set = "`abcdefghijklmnopqrstuvwxyz{|}~\177";
                mode = decodeSegment(230);
                break;

            case 231:
                // Base 256 length: 0 means up to the end of the data, and 250 or more takes a
                // second codeword, so 251 then 10 gives (251 - 249) * 250 + 10 = 510. The end is
                // clamped to dataCapacity - 1.
                if(pos < dataCapacity - 1) {
                    int length = unscramble(pos++);
                    if(length == 0) {
                        length = dataCapacity - pos;
                    } else
                    if(length >= 250) {
                        length = (length - 249) * 250 + unscramble(pos++);
                    }
                    int end = pos + length - 1;
                    if(end >= dataCapacity) {
                        end = dataCapacity - 1;
                    }
                    while(pos <= end)  {
                        output[outputLength++] = (byte)unscramble(pos++);
                    }
                }
                mode = 254;
                break;

            case 240:
                // Three codewords give 24 bits, split into four 6-bit values; values below 32 gain
                // 64, so 1 becomes 65, 'A', while 48 stays '0'.
                int[] values = new int[4];
                mode = 240;
                // With fewer than three codewords left, the mode ends and the ASCII branch reads
                // the rest.
                while(pos < dataCapacity - 2) {
                    int index;
                    int bits = ((codewords[pos] & 0xff) << 8) + (codewords[pos + 1] & 0xff);
                    bits = (bits << 8) + (codewords[pos + 2] & 0xff);
                    values[0] = bits / 0x40000;
                    values[1] = (bits % 0x40000) / 4096;
                    values[2] = (bits % 4096) / 64;
                    values[3] = bits % 64;
                    for(index = 0; index < 4; index++) {
                        // The value 31 leaves this mode; the skip table moves pos from the start of
                        // the triplet to the codeword after the one that holds the 31.
                        if(values[index] == 31) {
                            pos += skipCounts[index];
                            mode = 254;
                            break;
                        }
                        int value = values[index];
                        output[outputLength++] = (byte)(value + 64 * (value >= 32 ? 0 : 1));
                    }

                    if(mode != 240) {
                        break;
                    }
                    pos += 3;
                }

                mode = 254;
                break;

            case 254:
            do {
                if(pos >= dataCapacity) {
                    break;
                }
                int codeword = codewords[pos++] & 0xff;
                // ASCII values are stored plus one: 66 gives 'A', 65.
                if(codeword < 129) {
                    output[outputLength++] = (byte)(codeword - 1);
                } else
                if(codeword == 129) {
                    // Padding: moving pos to the end finishes decoding.
                    pos = dataCapacity;
                } else
                if(codeword <= 229) {
                    // A two-digit pair: 142 gives 12, written as '1' then '2'.
                    codeword -= 130;
                    output[outputLength++] = (byte)(48 + codeword / 10);
                    output[outputLength++] = (byte)(48 + codeword % 10);
                } else {
                    switch(codeword) {
                    case 230:
                        mode = 230;
                        break;

                    case 231:
                        mode = 231;
                        break;

                    // Upper shift: a next codeword c of 128 or less gives 127 + c, so 66 gives
                    // 193; a larger value stops decoding.
                    case 235:
                        if((codeword = codewords[pos++] & 0xff) <= 128) {
                            output[outputLength++] = (byte)(127 + codeword);
                        } else {
                            mode = 0;
                        }
                        break;

                    case 238:
                        mode = 238;
                        break;

                    case 239:
                        mode = 239;
                        break;

                    case 240:
                        mode = 240;
                        break;

                    // Any other value, including a 233 after the start, stops decoding.
                    default:
                        mode = 0;
                        break;
                    }
                }
            } while(mode == 254);
            break;

            default:
                mode = 0;
                break;
            }
        } while(true);
        // A closing 0 that outputLength does not count.
        output[outputLength] = 0;
    }

    // Removes the position-dependent randomizing from a Base 256 codeword
    private final int unscramble(int position) {
        int value;
        // position is raised first, so the randomizing uses the 1-based place. At index 0 it
        // subtracts 149 % 255 + 1 = 150, so 160 gives 10 and 100 gives -50 + 256 = 206.
        if((value = (codewords[position++] & 0xff) - (149 * position % 255 + 1)) >= 0) {
            return value & 0xff;
        } else {
            return value + 256 & 0xff;
        }
    }

    // Decodes C40, Text or X12 triplets until the unlatch codeword
    private final int decodeSegment(int mode) {
        int[] values = new int[3];
        // 3 is the basic set, 0 to 2 the shift sets and 30 upper shift; the state is kept across
        // pairs, so a shift may apply in the next pair.
        int state = 3;
        boolean upperShift = false;
        // A lone codeword cannot form a pair, so the mode ends without reading it.
        if(pos == dataCapacity - 1) {
            return 254;
        }
        do {
            if(pos >= dataCapacity - 1) {
                break;
            }
            int pair;
            if((pair = codewords[pos++] & 0xff) == 254) {
                return 254;
            }
            // Two codewords give three base-40 values: 91 and 11 make 91 * 256 + 11 - 1 = 23306,
            // which splits into 14, 22 and 26, read in C40 as 'A', 'I', 'M'.
            pair = (pair << 8) + (codewords[pos++] & 0xff) - 1;
            values[0] = pair / 1600;
            values[1] = (pair % 1600) / 40;
            values[2] = pair % 40;
            int index = 0;
            do {
                if(index >= 3) {
                    break;
                }
                // A pending upper shift adds 128 to this one character only.
                int upperOffset = 128 * (!upperShift ? 0 : 1);
                upperShift = false;
                int value = values[index];
                switch(state) {
                case 0:
                    output[outputLength++] = (byte)(cSet.charAt(value) + upperOffset);
                    state = 3;
                    break;

                case 1:
                    if(value == 30) {
                        state = 30;
                        break;
                    }
                    output[outputLength++] = (byte)(shift1Set.charAt(value) + upperOffset);
                    state = 3;
                    break;

                case 2:
                    output[outputLength++] = (byte)(shift2Set.charAt(value) + upperOffset);
                    state = 3;
                    break;

                case 3:
                    // 0 to 2 select a shift set, except in X12, where they are upperSet
                    // characters.
                    if(value < 3 && mode != 238) {
                        state = value;
                        break;
                    }
                    output[outputLength++] = (byte)(upperSet.charAt(value) + upperOffset);
                    break;

                case 30:
                    // A basic-set value gets its 128 at once; a shift value passes it on to the
                    // shifted character.
                    if(value >= 3) {
                        output[outputLength++] = (byte)(upperSet.charAt(value) + 128);
                        state = 3;
                        break;
                    }
                    state = value;
                    upperShift = true;
                    break;
                }
                index++;
            } while(true);
        } while(true);
        return 254;
    }

    /**
     * Accepts the listed squares from 10 to 144 and the rectangles 8 by 18, 8 by 32, 12 by 26, 12
     * by 36, 16 by 36 and 16 by 48 in that orientation only, so 18 by 8 fails.
     */
    static final boolean isValidSize(int width,int height) {
        switch(width) {
        case 8:
            if(height != 18 && height != 32) {
                return false;
            }else{
                return true;
            }

        case 12:
            if(height != width && height != 26 && height != 36) {
                return false;
            }else{
                return true;
            }

        case 16:
            if(height != width && height != 36 && height != 48) {
                return false;
            }else{
                return true;
            }

        case 10:
        case 14:
        case 18:
        case 20:
        case 22:
        case 24:
        case 26:
        case 32:
        case 36:
        case 40:
        case 44:
        case 48:
        case 52:
        case 64:
        case 72:
        case 80:
        case 88:
        case 96:
        case 104:
        case 120:
        case 132:
        case 144:
            if(width == height) {
                return true;
            }else{
                return false;
            }

        default:
            return false;
        }
    }

}
