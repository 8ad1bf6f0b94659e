package com.garbenor.migraineapp.view.model;

/**
 * The date range that can be selected by the date period picker
 */
public enum DatePeriodPickerDialogSelectedDateRange {

    DATE_ALL_PERIOD,

    /**
     * Fixed-length ranges in days; DATE_CUSTOM_PERIOD carries no length of its own.
     */
    DATE_LAST_30_DAYS,

    DATE_LAST_90_DAYS,

    DATE_CUSTOM_PERIOD
}
