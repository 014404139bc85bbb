/*
 * Shared encoding for UPC/EAN writers. encode checks its arguments and asks the subclass's
 * a(String) for a byte array in which 1 marks a dark module. The private a(byte[], int, int)
 * stretches that array across a BitMatrix. The protected a(byte[], int, int[], int) lets
 * subclasses fill the module array run by run from a width pattern.
 */
package com.google.zxing.oned;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public abstract class UPCEANWriter implements Writer {
    public UPCEANWriter() {
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Hashtable hints) throws WriterException {
        if(contents != null && contents.length() != 0) {
            // Zero is accepted for either dimension; the renderer then uses the minimum width and
            // one row. Failures here and below are IllegalArgumentException, not WriterException.
            if(width >= 0 && height >= 0) {
                byte[] code = this.a(contents);
                return a(code, width, height);
            } else {
                throw new IllegalArgumentException(new StringBuffer().append("Requested dimensions are too small: ").append(width).append('x').append(height).toString());
            }
        } else {
            throw new IllegalArgumentException("Found empty contents");
        }
    }

    /**
     * Subclasses turn contents into the module array the renderer consumes, and its length becomes
     * inputWidth.
     */
    public abstract byte[] a(String contents);

    private static BitMatrix a(byte[] code, int width, int height) {
        int inputWidth = code.length;
        int fullWidth = inputWidth + UPCEANReader.b.length * 2;
        // The requested width is raised to at least fullWidth, and multiple is the number of
        // columns each module gets. Say inputWidth is 10 and fullWidth 20: width 45 gives multiple
        // 2, while width 15 becomes 20 with multiple 1.
        int outputWidth = Math.max(width, fullWidth);
        int outputHeight = Math.max(1, height);
        int multiple = outputWidth / fullWidth;
        // Leftover columns are split evenly on both sides. In the 45-wide case this gives (45 -
        // 20) / 2 = 12 columns of left padding.
        int leftPadding = (outputWidth - inputWidth * multiple) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        int inputX = 0;

        // Only modules equal to 1 are drawn, each through output.a with its starting column, row
        // 0, a width of multiple and the full height. outputX advances by multiple for every
        // module either way.
        for(int outputX = leftPadding; inputX < inputWidth; outputX += multiple) {
            if(code[inputX] == 1) {
                output.a(outputX, 0, multiple, outputHeight);
            }

            ++inputX;
        }

        return output;
    }

    /**
     * Writes pattern as alternating runs into target from pos, starting with startColor, and
     * returns the count written so the caller can advance its position. For pattern {3, 2} and
     * startColor 1 it writes 1,1,1,0,0 and returns 5. target needs room for the sum of pattern, or
     * the write throws ArrayIndexOutOfBoundsException.
     */
    protected static int a(byte[] target, int pos, int[] pattern, int startColor) {
        if(startColor != 0 && startColor != 1) {
            throw new IllegalArgumentException(new StringBuffer().append("startColor must be either 0 or 1, but got: ").append(startColor).toString());
        } else {
            int color = startColor;
            int numAdded = 0;

            for(int j = 0; j < pattern.length; ++j) {
                for(int i = 0; i < pattern[j]; ++i) {
                    target[pos] = (byte)color;
                    ++pos;
                    ++numAdded;
                }

                // The color flips after every run, including a run of length 0, so a zero entry
                // skips that color.
                color ^= 1;
            }

            return numAdded;
        }
    }
}
