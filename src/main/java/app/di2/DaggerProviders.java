/*
 * Adapts a javax.inject Provider to DaggerProvider after a null check, returning an input that
 * already is one unchanged and otherwise wrapping it so each get() forwards to it.
 */
package app.di2;

import javax.inject.Provider;

public abstract class DaggerProviders {
    public static <T> DaggerProvider asDaggerProvider(Provider provider) {
        Preconditions.checkNotNull(provider);
        if (provider instanceof DaggerProvider) {
            return (DaggerProvider) provider;
        }
        return new DaggerProvider() {
            @Override
            public Object get() {
                return provider.get();
            }
        };
    }

}
