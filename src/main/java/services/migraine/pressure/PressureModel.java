/*
 * Describes one pressure change event: its strength and direction, the hour it starts, the size of
 * the change with its low and high values, the unit system, and how many data points it was built
 * from. The object is stored as JSON through PressureModelPersister, which relies on Jackson
 * creating it with the no-argument constructor and filling it through the setters. The Number
 * fields accept any numeric type, so a value read back may not be the same Java class that was
 * written. The dataPoints field is a primitive int, so it is 0 until it is set.
 */
package services.migraine.pressure;

import java.io.Serializable;
import java.util.Date;

import services.common.MeasurementSystem;

public class PressureModel implements Serializable {
	private static final long serialVersionUID = 1990039602945629316L;

	private PressureVariationType variationType;
	private PressureVariationDirection variationDirection;
	private Date eventStartTimeHour;

	private Number variation;
	private Number minValue;
	private Number maxValue;

	private MeasurementSystem measurementSystem;
	private int dataPoints;

	public PressureModel() {
	}

	/**
	 * Sets every field in one call. No argument is checked, so null values are stored as given.
	 */
	public PressureModel(PressureVariationType variationType,
			PressureVariationDirection variationDirection,
			Date eventStartTimeHour, Number variation, Number minValue,
			Number maxValue, MeasurementSystem measurementSystem,
			int dataPoints) {
		super();
		this.variationType = variationType;
		this.variationDirection = variationDirection;
		this.eventStartTimeHour = eventStartTimeHour;
		this.variation = variation;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.measurementSystem = measurementSystem;
		this.dataPoints = dataPoints;
	}

	public int getDataPoints() {
		return dataPoints;
	}

	public Date getEventStartTimeHour() {
		return eventStartTimeHour;
	}

	public Number getMaxValue() {
		return maxValue;
	}

	public MeasurementSystem getMeasurementSystem() {
		return measurementSystem;
	}

	public Number getMinValue() {
		return minValue;
	}

	public Number getVariation() {
		return variation;
	}

	public PressureVariationDirection getVariationDirection() {
		return variationDirection;
	}

	public PressureVariationType getVariationType() {
		return variationType;
	}

	public void setDataPoints(int dataPoints) {
		this.dataPoints = dataPoints;
	}

	public void setEventStartTimeHour(Date eventStartTimeHour) {
		this.eventStartTimeHour = eventStartTimeHour;
	}

	public void setMaxValue(Number maxValue) {
		this.maxValue = maxValue;
	}

	public void setMeasurementSystem(MeasurementSystem measurementSystem) {
		this.measurementSystem = measurementSystem;
	}

	public void setMinValue(Number minValue) {
		this.minValue = minValue;
	}

	public void setVariation(Number variation) {
		this.variation = variation;
	}

	public void setVariationDirection(
			PressureVariationDirection variationDirection) {
		this.variationDirection = variationDirection;
	}

	public void setVariationType(PressureVariationType variationType) {
		this.variationType = variationType;
	}

	/**
	 * Lists every field, including nulls, in a fixed order, which makes it useful for logging.
	 */
	@Override
	public String toString() {
		return "PressureModel{" + "variationType=" + variationType
				+ ", variationDirection=" + variationDirection
				+ ", eventStartTimeHour=" + eventStartTimeHour + ", variation="
				+ variation + ", minValue=" + minValue + ", maxValue="
				+ maxValue + ", measurementSystem=" + measurementSystem
				+ ", dataPoints=" + dataPoints + "}";
	}

}
