/*
 * Defines the common contract: turn a collection of migraine events into one serializable report.
 */
package com.garbenor.service.migraine.reports;

import com.garbenor.service.migraine.MigraineEvent;

import java.io.Serializable;
import java.util.Collection;

public interface ReportBuilder<T extends Serializable> {
    T build(Collection<MigraineEvent> events);
}
