package com.garbenor.migraineapp.pressure;

/**
 * The call to action a forecast card shows under its days.
 */
public enum ForecastCtaType {
    NONE,
    CLICK_TO_UPDATE,
    SHOW_GRAPH
}
