// Stand-in for Lokalise (com.lokalise.sdk.LokaliseFallbackStrategy).
package com.lokalise.sdk;

public enum LokaliseFallbackStrategy {
    IGNORE_BUNDLE_DEFAULT_LANGUAGE, SKIP_BUNDLE_DEFAULT
}
