/*
 * Fetches deep-link data for a Branch URL; implementations share one cached thread pool.
 */
package com.garbenor.service.branchio;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public interface BranchIOService {

    Executor EXECUTOR = Executors.newCachedThreadPool();

    Map getDeepLinkInfo(String deepLinkUrl);
}
