/*
 * Decodes PDF417 barcodes: the detector yields one array of result points per symbol, and each
 * array is decoded with row-width bounds taken from point distances. Each decoded text becomes a
 * Result carrying its error-correction level and, when present, extra metadata. decode returns
 * only the first Result and throws NotFoundException when there is none.
 */
package barcode.pdf417;

import barcode.pdf417.decoder.Pdf417ScanDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import barcode.BarcodeFormat;
import barcode.BinaryBitmap;
import barcode.DecodeHintType;
import barcode.FormatException;
import barcode.NotFoundException;
import barcode.Reader;
import barcode.ReaderException;
import barcode.Result;
import barcode.ResultMetadataType;
import barcode.ResultPoint;

import barcode.common.DecoderResult;

import barcode.pdf417.detector.Detector;
import barcode.pdf417.detector.DetectorResult;

public final class Pdf417Reader implements Reader {
    @Override
    public Result decode(BinaryBitmap image) {
        return decode(image, (Map<DecodeHintType, ?>) null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) {
        try {
            // Passes false for multiple; only results[0] is used anyway.
            Result[] results = decodeAllResults(image, hints, false);
            if (results == null || results.length == 0 || results[0] == null) {
                throw NotFoundException.getInstance();
            }
            return results[0];
        } catch (Throwable th) {
            // Rethrows any failure, checked ReaderException types included, unwrapped, even though
            // decode declares no checked exceptions.
            throw sneakyThrow(th);
        }
    }

    @Override
    public void reset() {
    }

    private static Result[] decodeAllResults(BinaryBitmap image, Map hints, boolean multiple) throws ReaderException, FormatException, NotFoundException {
        List results = new ArrayList<>();
        DetectorResult detectorResult = Detector.detect(image, hints, multiple);
        for (ResultPoint[] resultPoints : detectorResult.getPoints()) {
            // Points 4 to 7 go to the scan decoder directly, while the width bounds are computed
            // from all eight points.
            DecoderResult decoderResult = Pdf417ScanDecoder.decodeScanResult(detectorResult.getBits(), resultPoints[4], resultPoints[5], resultPoints[6], resultPoints[7], minRowWidth(resultPoints), maxRowWidth(resultPoints));
            Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), resultPoints, BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            Pdf417ResultMetadata pdf417ResultMetadata = (Pdf417ResultMetadata) decoderResult.getOther();
            if (pdf417ResultMetadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        return (Result[]) results.toArray(new Result[results.size()]);
    }

    private static int maxRowWidth(ResultPoint[] resultPoint) {
        // Largest of four horizontal distances; pairs 6–2 and 7–3 are scaled by 17/18, e.g. 180
        // gives 170. A missing point yields 0, so it cannot raise the maximum.
        return Math.max(Math.max(pointDistance(resultPoint[0], resultPoint[4]), (pointDistance(resultPoint[6], resultPoint[2]) * 17) / 18), Math.max(pointDistance(resultPoint[1], resultPoint[5]), (pointDistance(resultPoint[7], resultPoint[3]) * 17) / 18));
    }

    private static int pointDistance(ResultPoint a, ResultPoint b) {
        if (a != null && b != null) {
            // Only the x difference counts, truncated to int, e.g. x values 10.7 and 3.2 give 7.
            return (int) Math.abs(a.getX() - b.getX());
        }
        return 0;
    }

    private static int minRowWidth(ResultPoint[] resultPoint) {
        // Smallest of the same four distances; safePointDistance returns Integer.MAX_VALUE for a
        // missing point instead of 0.
        return Math.min(Math.min(safePointDistance(resultPoint[0], resultPoint[4]), (safePointDistance(resultPoint[6], resultPoint[2]) * 17) / 18), Math.min(safePointDistance(resultPoint[1], resultPoint[5]), (safePointDistance(resultPoint[7], resultPoint[3]) * 17) / 18));
    }

    private static int safePointDistance(ResultPoint a, ResultPoint b) {
        if (a != null && b != null) {
            return (int) Math.abs(a.getX() - b.getX());
        }
        return Integer.MAX_VALUE;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged; the
        // declared RuntimeException return only lets callers write throw sneakyThrow(th).
        throw (T) thrown;
    }
}
