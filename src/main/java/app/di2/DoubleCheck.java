/*
 * Caches the result of a wrapped provider using double-checked locking: get() reads the volatile
 * instance field without a lock and enters the synchronized resolveInstance() only while that
 * field still holds the UNINITIALIZED sentinel. Once a value is stored, the delegate provider is
 * released. The static lazy() and provider() factories return inputs that already cache rather
 * than wrapping them a second time.
 */
package app.di2;

import app.di.Lazy;
import javax.inject.Provider;

public final class DoubleCheck implements DaggerProvider, Lazy {
    /**
     * Private sentinel that no provider can return, so a stored null still counts as initialized
     * and is not created again.
     */
    private static final Object UNINITIALIZED = new Object();
    private volatile DaggerProvider provider;
    private volatile Object instance = UNINITIALIZED;

    public static <T> Lazy lazy(DaggerProvider daggerProvider) {
        if (daggerProvider instanceof Lazy) {
            return (Lazy) daggerProvider;
        }
        return new DoubleCheck((DaggerProvider) Preconditions.checkNotNull(daggerProvider));
    }

    public static <T> DaggerProvider provider(DaggerProvider daggerProvider) {
        Preconditions.checkNotNull(daggerProvider);
        if (daggerProvider instanceof DoubleCheck) {
            return daggerProvider;
        }
        return new DoubleCheck(daggerProvider);
    }

    public static <P extends Provider, T> Lazy lazy(P provider) {
        return lazy(DaggerProviders.asDaggerProvider(provider));
    }

    @Deprecated
    public static <P extends Provider, T> Provider provider(P provider) {
        return provider(DaggerProviders.asDaggerProvider(provider));
    }

    private DoubleCheck(DaggerProvider daggerProvider) {
        this.provider = daggerProvider;
    }

    /**
     * Rechecks under the lock because another thread may have stored a value between get()'s
     * unlocked read and this call; clearing the provider afterwards lets it be garbage collected.
     */
    private synchronized Object resolveInstance() {
        Object result;
        result = this.instance;
        if (result == UNINITIALIZED) {
            result = this.provider.get();
            // Passes the field rather than the local because a recursive get() on this thread
            // during provider.get() may already have stored a value, and reentrantCheck throws
            // unless that value is the same object.
            this.instance = reentrantCheck(this.instance, result);
            this.provider = null;
        }
        return result;
    }

    // Fails if a recursive call during creation already stored a different instance.
    private static Object reentrantCheck(Object currentInstance, Object newInstance) {
        if (currentInstance != UNINITIALIZED) {
            if (currentInstance != newInstance) {
                throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance + " & " + newInstance + ". This is likely due to a circular dependency.");
            }
            return newInstance;
        }
        return newInstance;
    }

    @Override
    public Object get() {
        Object result = this.instance;
        return result == UNINITIALIZED ? resolveInstance() : result;
    }
}
