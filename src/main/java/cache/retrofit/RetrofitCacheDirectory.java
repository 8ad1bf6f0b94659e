/*
 * Resolves a cache folder named retrofitCache inside the context's cache directory, returning null
 * when the context is null or the lookup throws.
 */
package cache.retrofit;

import android.content.Context;

import java.io.File;

public abstract class RetrofitCacheDirectory {

    public static final File getRetrofitCacheDirectory(Context context) {
        File cacheDirectory = null;

        try {
            cacheDirectory = context != null ? new File(context.getCacheDir(), "retrofitCache") : null;
        } catch (Exception e) {
            // falls back to no cache directory
        }

        return cacheDirectory;
    }
}
