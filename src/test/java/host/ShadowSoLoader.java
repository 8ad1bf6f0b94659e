package host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's side of SoLoader: Robolectric's application has no native library folder, which
 * SoLoader.init reads, and there are no native libraries to load here. Init puts SoLoader in its
 * own test mode (loading through the system loader) instead.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
        SoLoader.setInTestMode();
    }
}
