/*
 * Builds a Detector on the image's black matrix and runs detection and decoding with
 * detect(false), then with detect(true) only if the first pass produced no decoder result. The
 * first successful decode becomes a ZXing Result tagged AZTEC. When both passes fail, the first
 * pass's exceptions take precedence. Hints can supply a callback that receives each corner point,
 * and byte segments and an error correction level are attached as metadata when present.
 */
package app.aztec;

import androidx.appcompat.app.w_2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.common.DecoderResult;

import detector.Detector;

import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode Aztec codes in an image.
 */
public final class AztecReader implements Reader {

  /**
   * Locates and decodes an Aztec code in an image, first as is and then mirrored.
   *
   * @return the decoded result
   */
  @Override
  public Result decode(BinaryBitmap image, Map hints)
      throws NotFoundException, FormatException {
    // These hold the first pass's failure so it can be rethrown if the second pass also fails.
    NotFoundException notFoundException = null;
    FormatException formatException = null;
    Detector detector = new Detector(image.getBlackMatrix());
    DecoderResult decoderResult = null;
    ResultPoint[] points = null;
    try {
      AztecDetectorResult detectorResult = detector.detect(false);
      points = detectorResult.getPoints();
      decoderResult = new Decoder().decode(detectorResult);
    } catch (NotFoundException e) {
      notFoundException = e;
    } catch (FormatException e) {
      formatException = e;
    }
    // decoderResult is still null only when the first pass threw; the second pass's points then
    // replace any points from the first.
    if (decoderResult == null) {
      try {
        AztecDetectorResult detectorResult = detector.detect(true);
        points = detectorResult.getPoints();
        decoderResult = new Decoder().decode(detectorResult);
      } catch (NotFoundException | FormatException e) {
        // Precedence when both passes fail: the first pass's NotFoundException, then its
        // FormatException, and otherwise the second pass's own exception.
        if (notFoundException != null) {
          throw notFoundException;
        }
        if (formatException != null) {
          throw formatException;
        }
        throw e;
      }
    }

    // The callback is looked up only when hints are given, and every point of the pass that
    // succeeded is reported in array order.
    if (hints != null) {
        w_2.a(hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK));
        ResultPointCallback rpcb = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
        if (rpcb != null) {
          for (ResultPoint point : points) {
            rpcb.foundPossibleResultPoint(point);
          }
        }
    }

    // The result is stamped with the current wall-clock time in milliseconds.
    Result result = new Result(decoderResult.h(),
      decoderResult.getRawBytes(),
      decoderResult.c(),
      points,
      BarcodeFormat.AZTEC,
      System.currentTimeMillis());

    // Metadata entries are added only for non-null values, so a missing value leaves its key
    // absent rather than mapped to null.
    List<byte[]> byteSegments = decoderResult.getByteSegments();
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.b();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  @Override
  public void reset() {
    // do nothing
  }

}
