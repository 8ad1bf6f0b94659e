/*
 * Returns a value fixed at construction from every get(). create() rejects null through
 * Preconditions, while createNullable() maps null to one shared instance holding null, so null
 * requests allocate no new object.
 */
package app.di2;

import app.di.Lazy;

public final class InstanceFactory implements Factory, Lazy {
    private static final InstanceFactory nullFactory = new InstanceFactory(null);
    private final Object instance;

    public static <T> Factory create(T instance) {
        return new InstanceFactory(Preconditions.checkNotNull(instance, "instance cannot be null"));
    }

    public static <T> Factory createNullable(T instance) {
        if (instance == null) {
            return nullInstanceFactory();
        }
        return new InstanceFactory(instance);
    }

    private static <T> InstanceFactory nullInstanceFactory() {
        return nullFactory;
    }

    private InstanceFactory(Object instance) {
        this.instance = instance;
    }

    @Override
    public Object get() {
        return this.instance;
    }
}
