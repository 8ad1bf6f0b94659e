/*
 * Three-valued menstrual cycle status: SOON, YES or NO.
 */
package com.garbenor.service.migraine;

public enum MenstrualCycleStatus {

  SOON, YES, NO
}
