package image.transcode;

import com.bumptech.glide.load.engine.Resource;

import load.Options;

/**
 * Transforms an {@link Resource} containing one type of resource into an
 * {@link Resource} containing a related resource type of a potentially different class.
 */
public interface ResourceTranscoder {

    /**
     * Transcodes the given resource and returns a transcoded version.
     *
     * @param toTranscode The resource to transcode.
     * @param options The options to apply when transcoding.
     */
    Resource transcode(Resource toTranscode, Options options);
}
