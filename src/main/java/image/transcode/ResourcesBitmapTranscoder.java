package image.transcode;

import android.content.res.Resources;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.util.Preconditions;

import load.Options;

/**
 * An {@link ResourceTranscoder} that obtains a
 * {@link LazyBitmapDrawableResource} from a bitmap resource.
 */
@SuppressWarnings("WeakerAccess")
public class ResourcesBitmapTranscoder implements ResourceTranscoder {
    private final Resources resources;

    /**
     * @param resources an instance of {@link Resources}.
     */
    public ResourcesBitmapTranscoder(Resources resources) {
        // A null Resources fails here at construction rather than during a later transcode.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource transcode(Resource toTranscode, Options options) {
        // The drawable wrapper is built around the given resource, and that resource is not
        // recycled here.
        return LazyBitmapDrawableResource.obtain(resources, toTranscode);
    }
}
