package image.transcode;

import com.bumptech.glide.load.engine.Resource;

import load.Options;

/** A transcoder that does nothing and returns the given resource. */
public class UnitTranscoder implements ResourceTranscoder {
    /**
     * One shared instance serves every type, since transcode keeps no state and returns its input.
     */
    private static final UnitTranscoder INSTANCE = new UnitTranscoder();

    @SuppressWarnings("unchecked")
    public static <Z> ResourceTranscoder get() {
        return INSTANCE;
    }

    @Override
    public Resource transcode(Resource toTranscode, Options options) {
        return toTranscode;
    }
}
