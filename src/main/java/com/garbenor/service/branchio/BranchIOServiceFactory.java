/*
 * Hands every caller the same BranchIOServiceImpl, created once when the class loads.
 */
package com.garbenor.service.branchio;

public final class BranchIOServiceFactory {
    private static final BranchIOService DEFAULT_SERVICE = new BranchIOServiceImpl();

    private BranchIOServiceFactory() {
    }

    public static BranchIOService getBranchIOService() {
        return DEFAULT_SERVICE;
    }
}
