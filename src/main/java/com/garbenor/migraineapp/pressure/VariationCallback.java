/*
 * Receives the raw list of day variations once they are ready.
 */
package com.garbenor.migraineapp.pressure;

import java.util.List;

public interface VariationCallback {
    void onVariationsReady(List variations);
}
