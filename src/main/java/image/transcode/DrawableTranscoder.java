package image.transcode;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import gif.GifDrawable;
import load.Options;

/**
 * An {@link ResourceTranscoder} that transcodes a {@link Drawable} with the bitmap transcoder
 * for {@link BitmapDrawable}s or the gif transcoder for {@link GifDrawable}s.
 */
@SuppressWarnings("WeakerAccess")
public final class DrawableTranscoder implements ResourceTranscoder {
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder bitmapTranscoder;
    private final ResourceTranscoder gifTranscoder;

    public DrawableTranscoder(BitmapPool bitmapPool,
                              ResourceTranscoder bitmapTranscoder, ResourceTranscoder gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Override
    public Resource transcode(Resource toTranscode, Options options) {
        Drawable drawable = (Drawable) toTranscode.get();
        // Dispatch is by the drawable's runtime class. A BitmapDrawable's bitmap is rewrapped in a
        // pool-backed BitmapResource so the bitmap transcoder receives a Bitmap resource.
        if (drawable instanceof BitmapDrawable) {
            return bitmapTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(),
                    bitmapPool), options);
        } else if (drawable instanceof GifDrawable) {
            return gifTranscoder.transcode(toGifDrawableResource(toTranscode), options);
        } else {
            // Any other Drawable subclass yields null, so callers must handle a null result.
            return null;
        }
    }

    /**
     * Returns the original resource unchanged, so the gif transcoder receives the Drawable
     * resource exactly as given.
     */
    private static Resource toGifDrawableResource(Resource toTranscode) {
        // Only called once the drawable is known to be a GifDrawable.
        return toTranscode;
    }
}
