import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import datamatrix.DataMatrixDecoder;

/** The rules the Demo job rests on: the scan, Reed-Solomon and the encodation modes. */
public class DataMatrixTest {

    /** ZXing's symbol for these bytes (each char one byte). */
    static BitMatrix symbol(String bytes) {
        return new DataMatrixWriter().encode(bytes, BarcodeFormat.DATA_MATRIX, 0, 0,
                Collections.singletonMap(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE));
    }

    /** A grey picture of width x height with the symbol at (left, top), modules of size pixels. */
    static byte[][] picture(BitMatrix symbol, int width, int height, int left, int top, int size) {
        byte[][] grey = new byte[height][width];
        for (byte[] row : grey) {
            Arrays.fill(row, (byte) 220);
        }
        for (int y = 0; symbol != null && y < symbol.getHeight() * size; y++) {
            for (int x = 0; x < symbol.getWidth() * size; x++) {
                if (symbol.get(x / size, y / size)) {
                    grey[top + y][left + x] = 30;
                }
            }
        }
        return grey;
    }

    static String decode(byte[][] grey, DataMatrixDecoder decoder) throws Exception {
        int result = decoder.decode(grey[0].length, grey.length, grey);
        return result < 0 ? decoder.getErrorMessage() : new String(decoder.getResult(), "ISO-8859-1");
    }

    @Test
    public void findsTheSymbolInsideALargerPictureAndSaysWhenThereIsNone() throws Exception {
        String card = "Ann|+1 555 0100|ann@mail.example|wap.example|1 Road";
        BitMatrix symbol = symbol(card);
        assertEquals(card, decode(picture(symbol, 300, 220, 170, 23, 3), new DataMatrixDecoder()));
        assertEquals("Decoding Is Failed. Image Quality Is Poor!",
                decode(picture(null, 100, 100, 0, 0, 1), new DataMatrixDecoder()));
        byte[][] box = picture(null, 100, 100, 0, 0, 1);
        for (int y = 20; y < 80; y++) {
            Arrays.fill(box[y], 20, 80, (byte) 30);
        }
        assertEquals("Decoding Is Failed. No Data Matrix Has Been Found!", decode(box, new DataMatrixDecoder()));
        byte[][] noBox = picture(null, 100, 100, 0, 0, 1);
        noBox[50][50] = 30;
        assertEquals("Decoding Is Failed. No Square Box Has Been Found!", decode(noBox, new DataMatrixDecoder()));
    }

    @Test
    public void reedSolomonMendsUpToHalfTheErrorCodewordsAndRefusesMore() throws Exception {
        // 10x10: 3 data and 5 error codewords, so 2 can be mended; each flipped module below
        // lies in another codeword of the data region
        String digits = "123456";
        BitMatrix symbol = symbol(digits);
        assertEquals(10, symbol.getWidth());
        int[][] flips = {{2, 2}, {6, 7}, {3, 6}};
        for (int errors = 0; errors <= 3; errors++) {
            BitMatrix damaged = symbol.clone();
            for (int i = 0; i < errors; i++) {
                damaged.flip(flips[i][0], flips[i][1]);
            }
            DataMatrixDecoder decoder = new DataMatrixDecoder();
            byte[][] grey = picture(damaged, 60, 60, 10, 10, 4);
            if (errors <= 2) {
                assertEquals(errors, decoder.decode(60, 60, grey));
                assertEquals(digits, new String(decoder.getResult(), "ISO-8859-1"));
            } else {
                assertEquals("Decoding Is Failed. Too Many Errors In Reed-Solomon Code!", decode(grey, decoder));
            }
        }
    }

    @Test
    public void readsEveryEncodationModeThatTheDecoderKnows() throws Exception {
        String[][] cases = {
            {"2007082012345678", "130"},                                // ASCII digit pairs
            {"JOHN SMITH ACME CORPORATION LONDON", "230"},              // C40
            {"john smith acme corporation london", "239"},              // Text
            {"Tel \u00e9 1", "235"},                                   // upper shift
            {"ABC\rDEF\rGHI\rJKL", "238"},                              // X12, CR its value 0
            {"ABC.DEF.GHI.JKL.MNO.P12a", "240"},                        // EDIFACT, then ASCII
            {"\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2", "231"}, // Base 256
        };
        for (String[] c : cases) {
            String codewords = HighLevelEncoder.encodeHighLevel(c[0]);
            int mode = Integer.parseInt(c[1]);
            boolean used = false;
            for (int i = 0; i < codewords.length(); i++) {
                used |= mode == 130 ? codewords.charAt(i) >= 130 && codewords.charAt(i) <= 229 : codewords.charAt(i) == mode;
            }
            assertTrue(c[0] + " is not encoded with " + mode, used);
            BitMatrix symbol = symbol(c[0]);
            assertEquals(c[0], decode(picture(symbol, symbol.getWidth() * 3 + 20, symbol.getWidth() * 3 + 20, 10, 10, 3),
                    new DataMatrixDecoder()));
        }
    }

    /** A one-region square symbol holding these data codewords, placed by ZXing, with its finder. */
    static BitMatrix symbolOfCodewords(String data) {
        SymbolInfo info = SymbolInfo.lookup(data.length(), SymbolShapeHint.FORCE_SQUARE);
        while (data.length() < info.getDataCapacity()) {
            data += (char) 129;
        }
        DefaultPlacement placement = new DefaultPlacement(ErrorCorrection.encodeECC200(data, info),
                info.getSymbolDataWidth(), info.getSymbolDataHeight());
        placement.place();
        int size = info.getSymbolWidth();
        BitMatrix symbol = new BitMatrix(size);
        for (int i = 0; i < size; i++) {
            symbol.set(0, i); // the solid L
            symbol.set(i, size - 1);
            symbol.set(i % 2 == 0 ? i : size - 1, i % 2 == 0 ? 0 : i); // the alternating edges
        }
        for (int y = 0; y < size - 2; y++) {
            for (int x = 0; x < size - 2; x++) {
                if (placement.getBit(x, y)) {
                    symbol.set(x + 1, y + 1);
                }
            }
        }
        return symbol;
    }

    @Test
    public void aStructuredAppendPartGivesTheDataAfterItsHeader() throws Exception {
        // 233, then the part's place in the sequence and the two file id codewords
        BitMatrix symbol = symbolOfCodewords("\u00e9\u001f\u0001\u0002" + HighLevelEncoder.encodeHighLevel("PART ONE"));
        assertEquals(16, symbol.getWidth());
        assertEquals("PART ONE", decode(picture(symbol, 68, 68, 10, 10, 3), new DataMatrixDecoder()));
    }
}
