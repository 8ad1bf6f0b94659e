/*
 * Encodes text as an Aztec symbol with ZXing's Encoder and scales it into a BitMatrix of at least
 * the requested size. The public encode reads the charset, error correction percent and layer
 * count from hints, falling back to defaults. The private encode then checks the format, encodes
 * the text's bytes and passes the symbol to renderResult. renderResult scales the symbol by one
 * integer factor and centres it.
 */
package app.aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Aztec 2D code format writer in Java.
 */
public final class AztecWriter implements Writer {

  private static BitMatrix encode(String contents,
                                  BarcodeFormat format,
                                  int width,
                                  int height,
                                  Charset charset,
                                  int eccPercent,
                                  int layers) {
    // The format is checked before any encoding work, so a wrong format fails at once with
    // IllegalArgumentException.
    if (format != BarcodeFormat.AZTEC) {
      throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
    }
    // The text is turned into bytes with the chosen charset, and String.getBytes replaces
    // characters that charset cannot represent.
    AztecCode aztec = Encoder.encode(contents.getBytes(charset), eccPercent, layers);
    return renderResult(aztec, width, height);
  }

  private static BitMatrix renderResult(AztecCode aztec, int width, int height) {
    BitMatrix code = aztec.getMatrix();
    if (code == null) {
      throw new IllegalStateException();
    }
    int inputWidth = code.l();
    int inputHeight = code.i();
    // The output is never smaller than the symbol: a requested size below it is raised to it,
    // which keeps multiple at 1 or more.
    int outputWidth = Math.max(width, inputWidth);
    int outputHeight = Math.max(height, inputHeight);

    // One integer scale for both axes keeps modules square, and the leftover space is split as
    // padding with any odd pixel on the right or bottom. For example, with inputWidth 15,
    // inputHeight 15 and a request of 100 by 80, multiple is min(6, 5) = 5, leftPadding is (100 -
    // 75) / 2 = 12 and topPadding is (80 - 75) / 2 = 2.
    int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);
    int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
    int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

    BitMatrix output = new BitMatrix(outputWidth, outputHeight);

    // Each set module becomes a multiple-by-multiple block; unset modules leave the new matrix's
    // cleared bits as they are.
    for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
      // Write the contents of this row of the barcode
      for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
        if (code.get(inputX, inputY)) {
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }

    return output;
  }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) {
    // Default parameters
    Charset charset = StandardCharsets.ISO_8859_1;
    int eccPercent = Encoder.DEFAULT_EC_PERCENT;
    int layers = Encoder.DEFAULT_AZTEC_LAYERS;
    // Load parameters from the parameters map
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        // Hint values are read through toString, so a Charset or a String name both work; an
        // unknown name makes Charset.forName throw.
        charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        // The percent and layer hints may be Integers or numeric Strings; any other text makes
        // Integer.parseInt throw NumberFormatException.
        eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
        layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
      }
    }
    return encode(contents, format, width, height, charset, eccPercent, layers);
  }

}
