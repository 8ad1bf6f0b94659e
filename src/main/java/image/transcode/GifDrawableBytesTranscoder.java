/*
 * Copies the buffer of a GIF drawable resource into a new byte-array resource, leaving the source
 * resource itself unrecycled and unchanged.
 */
package image.transcode;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.ByteBufferUtil;

import app.image.resource.ByteArrayResource;

import gif.GifDrawable;
import load.Options;

/** An {@link ResourceTranscoder} that converts {@link GifDrawable}s to byte arrays. */
@SuppressWarnings("WeakerAccess")
public class GifDrawableBytesTranscoder implements ResourceTranscoder {
    @Override
    public Resource transcode(Resource toTranscode, Options options) {
        GifDrawable gifData = (GifDrawable) toTranscode.get();
        return new ByteArrayResource(ByteBufferUtil.toBytes(gifData.getBuffer()));
    }
}
