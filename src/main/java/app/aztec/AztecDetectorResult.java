/*
 * Extends the ZXing detector result, which keeps the sampled bit matrix and the corner points,
 * with three values fixed in the constructor: whether the symbol is compact, the data block count
 * and the layer count. The detector in AztecReader returns it, and Decoder reads it to decode the
 * symbol.
 */
package app.aztec;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;

/**
 * Encapsulates the result of detecting a barcode in an image.
 */
public final class AztecDetectorResult extends DetectorResult {
  private final boolean compact;
  private final int nbDatablocks;
  private final int nbLayers;

  public AztecDetectorResult(BitMatrix bits,
                             ResultPoint[] points,
                             boolean compact,
                             int nbDatablocks,
                             int nbLayers) {
    super(bits, points);
    this.compact = compact;
    this.nbDatablocks = nbDatablocks;
    this.nbLayers = nbLayers;
  }

  public int getNbDatablocks() {
    return nbDatablocks;
  }

  public int getNbLayers() {
    return nbLayers;
  }

  public boolean isCompact() {
    return compact;
  }

}
