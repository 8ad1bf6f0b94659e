/*
 * Maps the migrainemedication table. Each row ties a migraine event to a Medication and holds a
 * dose and an intake time, plus the relief scale and its change time inherited from the scaled
 * base. Rows become MedicationIntake values one at a time through toMedicationIntake. The static
 * helper does the same for a whole collection by calling it on each row.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import services.migraine.Medication;
import services.migraine.MedicationIntake;
import services.migraine.MigraineEvent;
import services.migraine.ReliefScale;

@DatabaseTable(tableName = MigraineMedication.TABLE_NAME)
public class MigraineMedication extends AbstractScaledMigraineEventInfo<Medication> {
	public static final String TABLE_NAME = "migrainemedication";
	public static final String INTAKE_TIME_COLUMN_NAME = "intake_time";
	public static final String DOSE_COLUMN_NAME = "dose";
	@DatabaseField(columnName = EVENT_INFO_ID_COLUMN_NAME, foreign = true, foreignAutoRefresh = true)
	private Medication eventInfo;
	@DatabaseField(columnName = DOSE_COLUMN_NAME)
	private double dose;
	/**
	 * DATE_LONG stores the Date as epoch milliseconds in a numeric column; a null date stays null.
	 */
	@DatabaseField(columnName = INTAKE_TIME_COLUMN_NAME, dataType = DataType.DATE_LONG)
	private Date intakeTime;

	/**
	 * Relies on the base no-argument constructor for ORMLite reads, so event, scale, dose, intake
	 * time and times all start unset or at 0.
	 */
	public MigraineMedication() {
	}

	public MigraineMedication(MigraineEvent migraineEvent, Medication eventInfo,
	                          ReliefScale scale, double dose, Date date, long selectionTime,
	                          long scaleModifiedTime) {
		super(migraineEvent, scale, selectionTime, scaleModifiedTime);
		this.eventInfo = eventInfo;
		this.dose = dose;
		this.intakeTime = date;
	}

	@Override
	public Medication getEventInfo() {
		return this.eventInfo;
	}

	@Override
	public void setEventInfo(Medication eventInfo) {
		this.eventInfo = eventInfo;
	}


	/**
	 * The parameter type admits collections of supertypes, so the raw cast lets the loop treat
	 * each element as a MigraineMedication. Any element of another type throws ClassCastException
	 * when the loop reaches it. The output keeps the input order.
	 */
	public static List<MedicationIntake> getMedicationIntakeFromCollection(
			Collection<? super MigraineMedication> collection) {
		List<MedicationIntake> arrayList = new ArrayList(collection.size());
		for (MigraineMedication medicationIntake : (Collection<MigraineMedication>) (Collection) collection) {
			arrayList.add(medicationIntake.toMedicationIntake());
		}
		return arrayList;
	}

	public double getDose() {
		return this.dose;
	}

	public Date getIntakeTime() {
		return this.intakeTime;
	}

	public void setDose(double dose) {
		this.dose = dose;
	}

	public void setIntakeTime(Date date) {
		this.intakeTime = date;
	}

	/**
	 * Passes medication, dose, intake time and selection time through the constructor, then adds
	 * the scale change time and scale through setters. The intake therefore carries every stored
	 * value except the row id and the event.
	 */
	public MedicationIntake toMedicationIntake() {
		MedicationIntake medicationIntake = new MedicationIntake(getEventInfo(),
				getDose(), getIntakeTime(), getSelectionTime());
		medicationIntake.setScaleModifiedTime(getScaleModifiedTime());
		medicationIntake.setScale(getScale());
		return medicationIntake;
	}
}
