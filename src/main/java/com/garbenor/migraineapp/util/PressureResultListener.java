/*
 * Interface with a single onResult() that receives a PressureModel.
 */
package com.garbenor.migraineapp.util;

import services.migraine.pressure.PressureModel;

public interface PressureResultListener {
    void onResult(PressureModel pressureModel);
}
