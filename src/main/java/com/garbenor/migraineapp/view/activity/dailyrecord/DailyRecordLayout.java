/*
 * Empty abstract class with no members; it cannot be instantiated.
 */
package com.garbenor.migraineapp.view.activity.dailyrecord;

public abstract class DailyRecordLayout {
}
