/*
 * Maps the migraineattacktype table, where each row links a migraine event to one AttackType along
 * with its selection time. The event-info column uses the shared column name from the base class.
 * It is a foreign key that ORMLite fills in when the row loads. The no-argument constructor serves
 * ORMLite.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import services.migraine.AttackType;
import services.migraine.MigraineEvent;

@DatabaseTable(tableName = MigraineAttackType.TABLE_NAME)
public class MigraineAttackType extends AbstractMigraineEventInfo<AttackType> {
	public static final String TABLE_NAME = "migraineattacktype";
	@DatabaseField(columnName = EVENT_INFO_ID_COLUMN_NAME, foreign = true, foreignAutoRefresh = true)
	private AttackType eventInfo;

	public MigraineAttackType() {
		super(null, 0);
	}

	public MigraineAttackType(MigraineEvent migraineEvent, AttackType eventInfo,
	                          long selectionTime) {
		super(migraineEvent, selectionTime);
		this.eventInfo = eventInfo;
	}

	@Override
	public AttackType getEventInfo() {
		return this.eventInfo;
	}

	@Override
	public void setEventInfo(AttackType eventInfo) {
		this.eventInfo = eventInfo;
	}
}
