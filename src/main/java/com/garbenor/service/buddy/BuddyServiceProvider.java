/*
 * Hands every caller the same BuddyServiceImpl, built with default collaborators when the class
 * loads.
 */
package com.garbenor.service.buddy;

public abstract class BuddyServiceProvider {
    private final static BuddyService service = new BuddyServiceImpl();

    public static BuddyService getBuddyService() {
        return service;
    }
}
