/*
 * Renders text as a PDF417 barcode into a zxing BitMatrix through the standard Writer interface.
 * encode checks the format and reads optional hints into a PDF417 encoder, plus a margin (default
 * 30) and an error-correction level (default 2). It then hands everything to encodeLowLevel, which
 * generates the symbol, rotates it when its orientation differs from the requested area and picks
 * the largest whole scale that fits. buildMatrix then copies the set modules into a margined
 * BitMatrix.
 */
package barcode.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

public final class Pdf417Writer implements Writer {

    /**
     * The output is the grid plus margin on every side, since margin << 1 doubles it: a 100x40
     * grid with margin 30 yields 160x100. Only cells equal to 1 are set.
     */
    private static BitMatrix buildMatrix(byte[][] originalScale, int margin) {
        BitMatrix matrix = new BitMatrix(
                originalScale[0].length + (margin << 1),
                originalScale.length + (margin << 1));
        matrix.b();

        // Rows are written from the bottom of the output matrix upwards.
        for (int i = 0, y = matrix.g() - margin - 1; i < originalScale.length; i++, y--) {
            byte[] originalMatrixLine = originalScale[i];
            for (int x = 0; x < originalScale[0].length; x++) {
                if (originalMatrixLine[x] == 1) {
                    matrix.k(x + margin, y);
                }
            }
        }
        return matrix;
    }

    private static BitMatrix encodeLowLevel(PDF417 encoder, String contents, int errorCorrectionLevel, int width, int height, int margin) throws WriterException {
        encoder.generateBarcodeLogic(contents, errorCorrectionLevel);

        // A scale of 1 by 4 makes each row four units tall per unit of width; these proportions
        // drive both the orientation test and the fit.
        byte[][] scaledMatrix = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
        boolean rotated = false;
        // Rotate when the requested area and the barcode differ in orientation.
        if ((height > width) != (scaledMatrix[0].length < scaledMatrix.length)) {
            scaledMatrix = rotateMatrix(scaledMatrix);
            rotated = true;
        }

        int scaleX = width / scaledMatrix[0].length;
        int scaleY = height / scaledMatrix.length;
        // Taking the smaller ratio keeps the whole symbol inside the request: 400x200 over a
        // 100x40 grid gives 4 and 5, so scale 4.
        int scale = Math.min(scaleX, scaleY);

        // At a scale of 1 or less the unit matrix is used as is, so a request smaller than the
        // symbol yields output larger than asked.
        if (scale > 1) {
            // The enlarged matrix is regenerated unrotated, so it must be rotated again to match
            // the orientation chosen above.
            scaledMatrix = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale * 4);
            if (rotated) {
                scaledMatrix = rotateMatrix(scaledMatrix);
            }

            return buildMatrix(scaledMatrix, margin);
        } else {
            return buildMatrix(scaledMatrix, margin);
        }
    }

    /**
     * Quarter turn clockwise: the first row becomes the last column, so a 2x3 input gives a 3x2
     * output with input (0,0) at (0,1).
     */
    private static byte[][] rotateMatrix(byte[][] originalMatrix) {
        byte[][] rotated = new byte[originalMatrix[0].length][originalMatrix.length];
        for (int i = 0; i < originalMatrix.length; i++) {
            int rotatedXPosition = originalMatrix.length - i - 1;
            for (int j = 0; j < originalMatrix[0].length; j++) {
                rotated[j][rotatedXPosition] = originalMatrix[i][j];
            }
        }

        return rotated;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }

        PDF417 encoder = new PDF417();
        int margin = 30;
        int errorCorrectionLevel = 2;

        // Hint values are read through toString, so typed values and strings both work. A null
        // value, an unknown compaction name, a non-numeric margin or level, an unsupported
        // charset, or a dimensions hint that is not a Dimensions makes encode throw.
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
            }

            if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
            }

            if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
                encoder.setDimensions(
                        dimensions.a(),
                        dimensions.c(),
                        dimensions.b(),
                        dimensions.d());
            }

            if (hints.containsKey(EncodeHintType.MARGIN)) {
                margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }

            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }

            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
            }
        }

        return encodeLowLevel(encoder, contents, errorCorrectionLevel, width, height, margin);
    }

}
