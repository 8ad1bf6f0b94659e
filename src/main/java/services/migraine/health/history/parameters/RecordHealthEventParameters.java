/*
 * Wraps a single HealthEvent as the parameter object for recording an event; the no-argument
 * constructor and the setter let it be filled after creation.
 */
package services.migraine.health.history.parameters;

import services.migraine.health.history.HealthEvent;

public class RecordHealthEventParameters
{
	public static final String EVENT_PARAM_NAME = "event";
	private HealthEvent event;

	public RecordHealthEventParameters()
	{
	}

	public RecordHealthEventParameters(final HealthEvent event)
	{
		this.event = event;
	}

	public HealthEvent getEvent()
	{
		return event;
	}

	public void setEvent(final HealthEvent event)
	{
		this.event = event;
	}


}
