/*
 * Models one recorded sleep period as a persisted event row. It adds confirmation flags, notes for
 * before and after sleep, a source type and a serialized map of related sleep events to the base
 * event's times. The constructors fix the event name and the TIME type. validate layers sleep
 * rules on the base checks: end time required, no times beyond a caller-given future margin, a
 * duration of at least one minute and under 24 hours, and no overlap with other sleep events.
 * deepEquals and deepHashCode cover the same fields and defer to the base class for the rest.
 */
package services.sleep;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import services.common.ValidatedEntity;
import services.event.Event;
import services.event.EventType;
import services.event.SourceType;

import utils.SerializableSqlType;

@DatabaseTable(tableName = SleepEvent.TABLE_NAME)
public class SleepEvent extends Event<SleepEvent> implements Serializable {

	private static final long serialVersionUID = -5605513634205645557L;
	
	public static final String TABLE_NAME = "b";
	public static final String END_TIME_COLUMN_NAME = "endTime";
	public static final String START_TIME_COLUMN_NAME = "startTime";
	public static final String AFTER_NOTE_COLUMN_NAME = "afterNote";
	public static final String BEFORE_NOTE_COLUMN_NAME = "beforeNote";
	public static final String SOURCE_TYPE_COLUMN_NAME = "sourceType";
    public static final String CONFIRMED_COLUMN_NAME = "confirmed";
    public static final String TIME_CORRECTED_COLUMN_NAME = "timeCorrected";
    public static final String CONFIRMATION_TYPE_COLUMN_NAME = "confirmationType";
    public static final String AUTO_DETECTED_COLUMN_NAME = "autoDetected";
    public static final String REV_METADATA = "revMetadata";

    /**
     * These are message keys, not display text; validate stores them as error values.
     */
    public static final String FUTURE_TIME_MSG = "error.futureTime";
    public static final String SLEEP_DURATION_EQUAL_OR_MORE_THAN_24_HOURS_MSG = "error.sleepDurationMoreThan24Hours";
    public static final String SLEEP_EVENT_DURATION_OVERLAP_MSG = "error.durationOverlap";
	public static final String SLEEP_NEGATIVE_EVENT_DURATION_MSG = "error.negativeDuration";

	private static final String SLEEP_EVENT_NAME = "sleep";

	@DatabaseField(columnName = CONFIRMED_COLUMN_NAME)
	private boolean confirmed;
	
	@DatabaseField(columnName = CONFIRMATION_TYPE_COLUMN_NAME)
	private ConfirmationType confirmationType;

	/**
	 * Nullable, unlike the primitive confirmed: isAutoDetected and isTimeCorrected can return
	 * null, which throws if a caller unboxes it into a boolean.
	 */
	@DatabaseField(columnName = AUTO_DETECTED_COLUMN_NAME)
	private Boolean autoDetected;
	
	@DatabaseField(columnName = TIME_CORRECTED_COLUMN_NAME)
    private Boolean timeCorrected;
	
	@DatabaseField(columnName = AFTER_NOTE_COLUMN_NAME)
	private String afterNote;

	@DatabaseField(columnName = BEFORE_NOTE_COLUMN_NAME)
	private String beforeNote;

	@DatabaseField(columnName = SOURCE_TYPE_COLUMN_NAME)
	private SourceType sourceType;
	
	/**
	 * Written through the SerializableSqlType persister; getRevMetadata and deepEquals read a null
	 * field as an empty map.
	 */
	@DatabaseField(columnName = REV_METADATA, persisterClass = SerializableSqlType.class)
    private HashMap<String, List<SleepEvent>> revMetadata;

	/**
	 * ORMLite needs this no-argument constructor to load rows; it still fixes the name and TIME
	 * type so loaded events match newly built ones.
	 */
	public SleepEvent() {
		super();
		setName(SLEEP_EVENT_NAME);
		setType(EventType.TIME);
	}
	
	public SleepEvent(String clientId, ConfirmationType confirmationType, boolean confirmed,
			Boolean autoDetected, Boolean timeCorrected, String deviceId, String description, Date startTime, int startTimeZoneOffset,
			Date endTime, int endTimeZoneOffset, String afterNote, String beforeNote,
			HashMap<String, List<SleepEvent>> revMetadata) {
		super(clientId, deviceId, 0L, description, SLEEP_EVENT_NAME, startTime, startTimeZoneOffset, endTimeZoneOffset, EventType.TIME);
		// The base constructor takes no end time, so it is set here.
		super.setEndTime(endTime);
		this.confirmed = confirmed;
		this.afterNote = afterNote;
		this.beforeNote = beforeNote;
		this.confirmationType = confirmationType;
		this.autoDetected = autoDetected;
		this.timeCorrected = timeCorrected;
		this.revMetadata = revMetadata;
	}
	
    public SleepEvent(long serverId, ConfirmationType confirmationType, boolean confirmed,
			Boolean autoDetected, Boolean timeCorrected, String deviceId, String description, Date startTime, int startTimeZoneOffset,
			Date endTime, int endTimeZoneOffset, String afterNote, String beforeNote, SourceType sourceType) {
		// Delegates with a null client id and null revMetadata, then sets the server id and source
		// type that the main constructor leaves unset.
		this(null, confirmationType, confirmed, autoDetected, timeCorrected, deviceId, description, startTime,
				startTimeZoneOffset, endTime, endTimeZoneOffset, afterNote, beforeNote, null);
		this.setServerId(serverId);
		this.setSourceType(sourceType);
	}

	public String getAfterNote() {
		return afterNote;
	}

	public String getBeforeNote() {
		return beforeNote;
	}

	public ConfirmationType getConfirmationType() {
		return confirmationType;
	}

	public HashMap<String, List<SleepEvent>> getRevMetadata() {
		// The new empty map is not stored, so entries put into it are lost; attach data with
		// setRevMetadata instead.
		if (revMetadata == null) {
			return new HashMap<String, List<SleepEvent>>();
		}
		
		return revMetadata;
	}

	public SourceType getSourceType() {
		return sourceType;
	}

	public Boolean isAutoDetected() {
        return autoDetected;
    }

    public boolean isConfirmed() {
		return confirmed;
	}

	public Boolean isTimeCorrected() {
        return timeCorrected;
    }

    public void setAfterNote(String afterNote) {
		this.afterNote = afterNote;
	}

	public void setAutoDetected(Boolean autoDetected) {
        this.autoDetected = autoDetected;
    }

    public void setBeforeNote(String beforeNote) {
		this.beforeNote = beforeNote;
	}

	public void setConfirmationType(ConfirmationType confirmationType) {
		this.confirmationType = confirmationType;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public void setRevMetadata(
			HashMap<String, List<SleepEvent>> revMetadata) {
		this.revMetadata = revMetadata;
	}

	public void setSourceType(SourceType sourceType) {
		this.sourceType = sourceType;
	}

	public void setTimeCorrected(Boolean timeCorrected) {
        this.timeCorrected = timeCorrected;
    }

    @Override
	public String toString() {
		return "SleepEvent{" +
				"confirmed=" + confirmed +
				", confirmationType=" + confirmationType +
				", autoDetected=" + autoDetected +
				", timeCorrected=" + timeCorrected +
				", afterNote='" + afterNote + '\'' +
				", beforeNote='" + beforeNote + '\'' +
				", sourceType = " + sourceType +
				", revMetadata=" + revMetadata +
				'}' + super.toString();
	}

	/**
	 * Field errors go under startTime or endTime, and whole-event errors under an empty key.
	 * futureTimeMaxDiffMs widens the allowed future: with 300000 ms, a start five minutes and one
	 * second after now fails.
	 */
	public ValidatedEntity<SleepEvent> validate(boolean isEventCreation, List<SleepEvent> overlappingEvents, long futureTimeMaxDiffMs) {
		ValidatedEntity<SleepEvent> validatedEntity = super.validate();
		validatedEntity.setEntity(this);
		validatedEntity.setEntityType(SleepEvent.class.getName());
		
		Date startTime = getStartTime();
		Date endTime = getEndTime();
		
		if (endTime == null) {
			validatedEntity.addError("endTime", "error.required");
		}

		Date maxFutureTimeAllowed = new Date(System.currentTimeMillis() + futureTimeMaxDiffMs);

		if (startTime != null && startTime.after(maxFutureTimeAllowed)) {
			validatedEntity.addError("startTime", FUTURE_TIME_MSG);
		}
		
		// sleep shorter than one minute replaces the generic end-before-start error
		if (endTime != null && startTime != null && endTime.getTime() - startTime.getTime() < 60000L) {
			// Also catches zero and negative spans: 10:00:00 to 10:00:30 is 30000 ms, which is
			// under 60000. The error's empty key does not block the overlap check below, which
			// reads only the startTime and endTime errors.
			validatedEntity.getErrorMessages("endTime")
				.remove("End time is exclusive and should be at least 1 ms later than start time");
			validatedEntity.addError("", SLEEP_NEGATIVE_EVENT_DURATION_MSG);
		}

		if (endTime != null && endTime.after(maxFutureTimeAllowed)) {
			validatedEntity.addError("endTime", FUTURE_TIME_MSG);
		}

		if (startTime != null && endTime != null
				&& endTime.getTime() - startTime.getTime() >= 86400000L) {
			// Inclusive 24-hour limit of 86400000 ms: 22:00 to 22:00 the next day fails, while
			// 22:00 to 21:59 the next day passes.
			validatedEntity.addError("endTime", SLEEP_DURATION_EQUAL_OR_MORE_THAN_24_HOURS_MSG);
		}
		
		// if start time and end time are valid, check if there is no overlap in duration of existing sleep events
		if (overlappingEvents != null && !overlappingEvents.isEmpty()
				&& validatedEntity.getErrorMessages("startTime").isEmpty()
				&& validatedEntity.getErrorMessages("endTime").isEmpty()) {
			// Reached only when neither time carries a field error, so overlaps are judged on
			// usable times.
			int overlapCount = overlappingEvents.size();
			// && binds tighter than ||, which gives three cases: a new event may overlap nothing;
			// an edited event may overlap at most one event; and a single overlap must be the
			// event itself. Example: editing server id 5 whose only overlap has server id 5 and
			// the same client id passes, but an overlap with server id 7 adds the error. A server
			// id of 0 or a null client id skips that part of the identity test.
			if (isEventCreation && !overlappingEvents.isEmpty()
					|| !isEventCreation && overlapCount > 1
					|| overlapCount == 1 && (getServerId() != 0 && overlappingEvents.get(0).getServerId() != getServerId() 
					    || getClientId() != null && !getClientId().equals(overlappingEvents.get(0).getClientId()))) {
			    validatedEntity.addError("", SLEEP_EVENT_DURATION_OVERLAP_MSG);
			}
		}
		
		return validatedEntity;
	}

    @Override
	public int deepHashCode() {
		final int prime = 31;
		int result = super.deepHashCode();
		// 1231 and 1237 match Boolean.hashCode. The user id is folded as Long.hashCode does, with
		// null counting as 0.
		result = prime * result + (confirmed ? 1231 : 1237);
		result = prime * result + ((confirmationType == null) ? 0 : confirmationType.hashCode());
		result = prime * result + ((autoDetected == null) ? 0 : autoDetected.hashCode());
		result = prime * result + ((timeCorrected == null) ? 0 : timeCorrected.hashCode());
		long userId = getUserId() != null ? getUserId() : 0L;
		result = prime * result + (int) (userId ^ (userId >>> 32));
		result = prime * result + ((afterNote == null) ? 0 : afterNote.hashCode());
		result = prime * result + ((beforeNote == null) ? 0 : beforeNote.hashCode());
		// A null map hashes to 0, as an empty HashMap does, which keeps this consistent with
		// deepEquals treating null as empty.
		result = prime * result + ((revMetadata == null) ? 0 : revMetadata.hashCode());
		result = prime * result + ((sourceType == null) ? 0 : sourceType.hashCode());
		return result;
	}

		/**
		 * Compares the sleep fields null-safely, including the inherited user id, and returns
		 * false at the first difference. It defers to the base comparison only when all of them
		 * match.
		 */
		@Override
	public boolean deepEquals(SleepEvent obj) {
		if (obj == this) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (confirmed != obj.confirmed) {
			return false;
		}
		
		if (confirmationType == null) {
			if (obj.confirmationType != null) {
				return false;
			}
		} else if (!confirmationType.equals(obj.confirmationType)) {
			return false;
		}
		
		if (autoDetected == null) {
			if (obj.autoDetected != null) {
				return false;
			}
		} else if (!autoDetected.equals(obj.autoDetected)) {
			return false;
		}
		
		if (timeCorrected == null) {
			if (obj.timeCorrected != null) {
				return false;
			}
		} else if (!timeCorrected.equals(obj.timeCorrected)) {
			return false;
		}
		
		if (getUserId() == null) {
			if (obj.getUserId() != null) {
				return false;
			}
		} else if (!getUserId().equals(obj.getUserId())) {
			return false;
		}
		
		if (afterNote == null) {
			if (obj.afterNote != null) {
				return false;
			}
		} else if (!afterNote.equals(obj.afterNote)) {
			return false;
		}
		
		if (beforeNote == null) {
			if (obj.beforeNote != null) {
				return false;
			}
		} else if (!beforeNote.equals(obj.beforeNote)) {
			return false;
		}
		
		// Uses the getter so that null on one side equals an empty map on the other.
		if (!getRevMetadata().equals(obj.getRevMetadata())) {
			return false;
		}
		
		if (sourceType == null) {
			if (obj.getSourceType() != null) {
				return false;
			}
		} else if (!sourceType.equals(obj.getSourceType())) {
			return false;
		}
		
		return super.deepEquals(obj);
	}

}
