/*
 * Carries a single MigraineEvent as the payload of a record request, supplied through the
 * constructor or the setter; the no-argument constructor leaves it null.
 */
package com.garbenor.service.migraine.parameters;

import com.garbenor.service.migraine.MigraineEvent;

public class RecordMigraineParameters {
	private MigraineEvent migraine;
	
	public RecordMigraineParameters(){}
	
	public RecordMigraineParameters(MigraineEvent migraine) {
		super();
		this.migraine = migraine;
	}

	public MigraineEvent getMigraine() {
		return migraine;
	}

	public void setMigraine(MigraineEvent migraine) {
		this.migraine = migraine;
	}
	
}
