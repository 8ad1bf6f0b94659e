package image.transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;

import app.image.resource.ByteArrayResource;

import java.io.ByteArrayOutputStream;

import load.Options;

/**
 * An {@link ResourceTranscoder} that converts {@code Bitmap}s into byte arrays using
 * {@link Bitmap#compress(android.graphics.Bitmap.CompressFormat, int, java.io.OutputStream)}.
 */
@SuppressWarnings("WeakerAccess")
public class BitmapBytesTranscoder implements ResourceTranscoder {
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    /**
     * Constructs a new {@link BitmapBytesTranscoder} that uses
     * {@link android.graphics.Bitmap.CompressFormat#JPEG} with a compression
     * quality of 100.
     */
    public BitmapBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    /**
     * Constructs a new {@link BitmapBytesTranscoder} using the given
     * {@link android.graphics.Bitmap.CompressFormat} and quality.
     * @param compressFormat The format the {@link Bitmap} will be compressed to.
     * @param quality A number between 0 and 100 (inclusive).
     * @see Bitmap#compress(android.graphics.Bitmap.CompressFormat, int, java.io.OutputStream)
     */
    public BitmapBytesTranscoder(Bitmap.CompressFormat compressFormat, int quality) {
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    @Override
    public Resource transcode(Resource toTranscode, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Bitmap bitmap = (Bitmap) toTranscode.get();
        // Compression writes into the in-memory stream. Quality is passed through unchanged, so
        // keeping it within 0 to 100 is up to the caller.
        bitmap.compress(compressFormat, quality, os);
        // The source is recycled only after compress has finished reading the bitmap. Moving this
        // line earlier would let the bitmap be released before it is encoded.
        toTranscode.recycle();
        return new ByteArrayResource(os.toByteArray());
    }
}
