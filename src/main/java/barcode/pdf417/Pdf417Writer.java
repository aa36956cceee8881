/*
 * Encodes text as a PDF417 BitMatrix. Hints configure a Pdf417Encoder and set margin (default 30)
 * and error-correction level (default 2). The codeword matrix is then built at unit size, rotated
 * 90 degrees if its orientation differs from the requested area, and rebuilt at the largest whole
 * scale that fits. buildMatrix pads the result with the margin on every side.
 */
package barcode.pdf417;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.Map;

import barcode.BarcodeFormat;
import barcode.EncodeHintType;
import barcode.Writer;
import barcode.WriterException;

import barcode.pdf417.encoder.Compaction;
import barcode.pdf417.encoder.Dimensions;
import barcode.pdf417.encoder.Pdf417Encoder;

import barcode.common.BitMatrix;

public final class Pdf417Writer implements Writer {
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        int margin;
        int errorCorrectionLevel;
        // Checked before any hint is read, and thrown as IllegalArgumentException rather than
        // WriterException.
        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }
        Pdf417Encoder pdf417Encoder = new Pdf417Encoder();
        int resolvedMargin = 30;
        int resolvedErrorCorrectionLevel = 2;
        if (hints != null) {
            EncodeHintType encodeHintType = EncodeHintType.PDF417_COMPACT;
            if (hints.containsKey(encodeHintType)) {
                // The value is read through toString, so a Boolean or the text "true" (any case)
                // enables it; anything else means false.
                pdf417Encoder.setCompact(Boolean.valueOf(hints.get(encodeHintType).toString()));
            }
            EncodeHintType encodeHintType2 = EncodeHintType.PDF417_COMPACTION;
            if (hints.containsKey(encodeHintType2)) {
                // Compaction.valueOf throws IllegalArgumentException for a name that matches no
                // constant.
                pdf417Encoder.setCompaction(Compaction.valueOf(hints.get(encodeHintType2).toString()));
            }
            EncodeHintType encodeHintType3 = EncodeHintType.PDF417_DIMENSIONS;
            if (hints.containsKey(encodeHintType3)) {
                // This hint must be a Dimensions instance, or the cast throws ClassCastException.
                Dimensions dimensions = (Dimensions) hints.get(encodeHintType3);
                pdf417Encoder.setDimensions(dimensions.getMinCols(), dimensions.getMaxCols(), dimensions.getMinRows(), dimensions.getMaxRows());
            }
            EncodeHintType encodeHintType4 = EncodeHintType.MARGIN;
            if (hints.containsKey(encodeHintType4)) {
                // Parsed from the string form, so an Integer or numeric String works; non-numeric
                // text throws NumberFormatException.
                margin = Integer.parseInt(hints.get(encodeHintType4).toString());
            } else {
                margin = 30;
            }
            EncodeHintType encodeHintType5 = EncodeHintType.ERROR_CORRECTION;
            if (hints.containsKey(encodeHintType5)) {
                errorCorrectionLevel = Integer.parseInt(hints.get(encodeHintType5).toString());
            } else {
                errorCorrectionLevel = 2;
            }
            EncodeHintType encodeHintType6 = EncodeHintType.CHARACTER_SET;
            if (hints.containsKey(encodeHintType6)) {
                pdf417Encoder.setEncoding(Charset.forName(hints.get(encodeHintType6).toString()));
            }
            // Copied back only when hints is non-null; otherwise the defaults set above stay.
            resolvedErrorCorrectionLevel = errorCorrectionLevel;
            resolvedMargin = margin;
        }
        return encodeToMatrix(pdf417Encoder, contents, resolvedErrorCorrectionLevel, width, height, resolvedMargin);
    }

    private static BitMatrix encodeToMatrix(Pdf417Encoder encoder, String content, int errorCorrectionLevel, int width, int height, int margin) throws WriterException {
        byte[][] matrix;
        int rotated;
        encoder.encodeText(content, errorCorrectionLevel);
        boolean taller = height > width;
        // Built once with arguments (1, 4), here only to measure its shape.
        byte[][] originalMatrix = encoder.getCodewordMatrix().build(1, 4);
        // Rotate when the barcode's orientation does not match the requested area.
        if (taller != (originalMatrix[0].length < originalMatrix.length)) {
            matrix = rotate90(originalMatrix);
            rotated = 1;
        } else {
            matrix = originalMatrix;
            rotated = 0;
        }
        // Whole-number factor that fits both directions, e.g. 100 columns and 20 rows in 450x300
        // give min(4, 15) = 4.
        int scale = Math.min(width / matrix[0].length, height / matrix.length);
        if (scale > 1) {
            // Rebuilt from the encoder with arguments (scale, 4*scale), e.g. (4, 16); the fresh
            // matrix needs the same rotation again.
            byte[][] scaledMatrix = encoder.getCodewordMatrix().build(scale, scale << 2);
            if (rotated != 0) {
                scaledMatrix = rotate90(scaledMatrix);
            }
            return buildMatrix(scaledMatrix, margin);
        }
        // A scale of 0 or 1 keeps the unit-size matrix, so an area smaller than the symbol does
        // not shrink it.
        return buildMatrix(matrix, margin);
    }

    private static BitMatrix buildMatrix(byte[][] input, int margin) {
        int doubledMargin = margin * 2;
        BitMatrix bitMatrix = new BitMatrix(input[0].length + doubledMargin, input.length + doubledMargin);
        bitMatrix.clear();
        // The matrix is cols + 2*margin wide, e.g. 100 + 60 = 160. Filling starts at the last row
        // above the bottom margin, so input row 0 lands lowest and later rows move up.
        int height = (bitMatrix.getHeight() - margin) - 1;
        int row = 0;
        while (row < input.length) {
            byte[] rowBits = input[row];
            for (int column = 0; column < input[0].length; column++) {
                if (rowBits[column] == 1) {
                    bitMatrix.set(column + margin, height);
                }
            }
            row++;
            height--;
        }
        return bitMatrix;
    }

    private static byte[][] rotate90(byte[][] bitarray) {
        // Dimensions are swapped: an r-by-c input gives a c-by-r output.
        byte[][] rotated = (byte[][]) Array.newInstance((Class<?>) Byte.TYPE, bitarray[0].length, bitarray.length);
        for (int row = 0; row < bitarray.length; row++) {
            // Input row r becomes output column rows - 1 - r, e.g. with 3 rows, row 0 goes to
            // column 2.
            int targetColumn = (bitarray.length - row) - 1;
            for (int column = 0; column < bitarray[0].length; column++) {
                rotated[column][targetColumn] = bitarray[row][column];
            }
        }
        return rotated;
    }
}
