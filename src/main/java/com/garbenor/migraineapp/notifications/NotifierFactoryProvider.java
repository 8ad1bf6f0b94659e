/*
 * Holds the process-wide NotifierFactory, lazily creating the default on first use unless
 * setFactory ran first.
 */
package com.garbenor.migraineapp.notifications;

public abstract class NotifierFactoryProvider {

    private static NotifierFactory factory;

    public static synchronized NotifierFactory getFactory() {
        if (factory == null) {
            factory = new DefaultNotifierFactory();
        }
        return factory;
    }

    /**
     * Passing null makes the next getFactory call build a new default.
     */
    public static void setFactory(NotifierFactory factory) {
        NotifierFactoryProvider.factory = factory;
    }

}
