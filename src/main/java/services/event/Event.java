/*
 * Describes a user event stored through ORMLite column annotations and checked in its JSON form.
 * validate() turns the instance into a Jackson ObjectNode and runs validate(ObjectNode) on it.
 * That method gathers every error it finds instead of stopping at the first: required ids and
 * times, an exclusive end time, per-EventType rules and the coordinate's own checks. deepHashCode
 * and deepEquals weigh this class's fields and then fold in the base class's result. Time zones
 * are int offsets in milliseconds, which the two calendar getters apply as raw offsets.
 */
package services.event;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import services.common.AbstractUserCustomizable;
import services.common.Coordinate;
import services.common.SyncState;
import services.common.Validatable;
import services.common.ValidatedEntity;

import utils.CoordinatePersister;
import utils.JsonUtils2;
import utils.DateUtils2;

/**
 * The self-referencing parameter T lets validate, deepEquals and the base class work with the
 * concrete subclass type rather than Event itself.
 */
public class Event<T extends Event<T>> extends AbstractUserCustomizable<T> implements Validatable<T> {

    public static final String APP_ID_ATTRIBUTE_NAME = "appId";
    public static final String CITY_ATTRIBUTE_NAME = "city";
    public static final String COORDINATE_ATTRIBUTE_NAME = "coordinate";
    public static final String COUNTRY_ATTRIBUTE_NAME = "country";
    public static final String CREATION_TIME_ATTRIBUTE_NAME = "creationTime";
    public static final String DEVICE_ID_ATTRIBUTE_NAME = "deviceId";
    public static final String END_TIME_ATTRIBUTE_NAME = "endTime";
    public static final String END_TIME_ZONE_ATTRIBUTE_NAME = "endTimeZone";
    /**
     * Public so callers can match this message in the attribute errors; end time is exclusive, so
     * an event covers the start through end minus 1 ms.
     */
    public static final String INVALID_END_TIME_ERROR = "End time is exclusive and should be at least 1 ms later than start time";
    public static final String METADATA = "metadata";
    public static final String SHAREABLE_ATTRIBUTE_NAME = "shareable";
    public static final String START_TIME_ATTRIBUTE_NAME = "startTime";
    public static final String TIME_ZONE_ATTRIBUTE_NAME = "timeZone";
    public static final String TYPE_ATTRIBUTE_NAME = "type";

    private static final String INVALID_START_TIME_ERROR = "Invalid start time";
    private static final String INVALID_TYPE_STATE_ERROR = "Invalid start/end time for event type";

    private static final long serialVersionUID = 8934055491356769246L;

    private String city;

    /**
     * Stored through the custom CoordinatePersister instead of a built-in column type.
     */
    @DatabaseField(columnName = COORDINATE_ATTRIBUTE_NAME, persisterClass = CoordinatePersister.class)
    private Coordinate coordinate;

    private String country;

    /**
     * DATE_LONG keeps the date as epoch milliseconds in a long column, the same unit validate
     * reads back from JSON.
     */
    @DatabaseField(columnName = CREATION_TIME_ATTRIBUTE_NAME, dataType = DataType.DATE_LONG)
    private Date creationTime;

    @DatabaseField(columnName = END_TIME_ATTRIBUTE_NAME, dataType = DataType.DATE_LONG)
    private Date endTime;

    /**
     * LONG_STRING allows text longer than a normal string column.
     */
    @DatabaseField(columnName = METADATA, dataType = DataType.LONG_STRING)
    private String metadata;

    /**
     * A Boolean object, so it can be null when unset; the setter takes a primitive and so can
     * never put null back.
     */
    @DatabaseField(columnName = SHAREABLE_ATTRIBUTE_NAME)
    private Boolean shareable;

    /**
     * The column is declared non-null, so an event must have an appId before it is stored.
     */
    @DatabaseField(canBeNull = false, columnName = APP_ID_ATTRIBUTE_NAME)
    private String appId;

    @DatabaseField(columnName = DEVICE_ID_ATTRIBUTE_NAME)
    private String deviceId;

    /**
     * ORMLite and Jackson build instances through this no-argument constructor, leaving every
     * field at its default.
     */
    public Event() {
    }

    @Override
    public ValidatedEntity<T> validate() {
        ValidatedEntity<ObjectNode> validatedEntity = validate(
                (ObjectNode) JsonUtils2.convertToJsonNode(this));

        // The new instance holds no entity.
        ValidatedEntity<T> validatedEntityFinal = new ValidatedEntity<T>();
        // Only the attribute error map is carried over; the ObjectNode that was checked is
        // dropped.
        validatedEntityFinal.setAttributeErrors(validatedEntity.getAttributeErrors());
        return validatedEntityFinal;
    }

    /**
     * Offset from UTC in milliseconds for the end time, read as a raw offset by
     * getEventEndTimeZoneCalendar.
     */
    @DatabaseField(columnName = END_TIME_ZONE_ATTRIBUTE_NAME)
    private int endTimeZone;

    private String name;

    /**
     * Start time is the one time column that must be non-null.
     */
    @DatabaseField(
            canBeNull = false,
            columnName = START_TIME_ATTRIBUTE_NAME,
            dataType = DataType.DATE_LONG)
    private Date startTime;

    /**
     * Offset from UTC in milliseconds for the start time; pairs with startTime as endTimeZone
     * pairs with endTime.
     */
    @DatabaseField(columnName = TIME_ZONE_ATTRIBUTE_NAME)
    private int timeZone;

    public Event(
            String clientId,
            String appId,
            long accountId,
            String deviceId,
            String name,
            Date timestamp,
            int startTimeZone,
            int endTimeZone,
            EventType type,
            SyncState syncState) {
        // Delegates all field setup to the constructor below, then sets the sync state on the base
        // class.
        this(clientId, appId, accountId, deviceId, name, timestamp, startTimeZone, endTimeZone, type);
        setSyncState(syncState);
    }

    @DatabaseField(columnName = TYPE_ATTRIBUTE_NAME)
    private EventType type;

    public Event(String clientId,
                 String appId,
                 long accountId,
                 String deviceId,
                 String name,
                 Date timestamp,
                 int startTimeZone,
                 int endTimeZone,
                 EventType type) {
        // accountId is boxed to a Long for the base class; endTime, creationTime, location and
        // metadata stay null.
        super(clientId, Long.valueOf(accountId));
        this.appId = appId;
        this.deviceId = deviceId;
        this.name = name;
        this.startTime = timestamp;
        this.timeZone = startTimeZone;
        this.endTimeZone = endTimeZone;
        this.type = type;
    }

    /**
     * Errors are appended, so one attribute may collect several, such as a missing type-rule end
     * time plus an end-time error.
     */
    public ValidatedEntity<ObjectNode> validate(ObjectNode entity) {

        ValidatedEntity<ObjectNode> validatedMedPlan = new ValidatedEntity<>(entity);

        // A missing key or JSON null gives null; Jackson's longValue yields 0 for a non-numeric
        // node, which then fails the positive check below.
        Long userId =
                entity.get("userId") == null
                        || entity.get("userId").isNull()
                        ? null
                        : entity.get("userId").longValue();

        Long lastModifiedTime =
                entity.get("lastModifiedTime") == null
                        || entity.get("lastModifiedTime").isNull()
                        ? null
                        : entity.get("lastModifiedTime").longValue();

        if (userId == null) {
            validatedMedPlan.addError("userId", "error.required");
        }

        if (lastModifiedTime == null) {
            validatedMedPlan.addError(
                    "lastModifiedTime", "error.required");
        }

        // Cannot fire together with the required error above; a userId of 0 or below, e.g. -3,
        // gets this message instead.
        if (userId != null && userId <= 0) {
            validatedMedPlan.addError("userId", "non positive user id");
        }

        String clientId = entity.get("clientId") != null
                ? entity.get("clientId").asText()
                : null;

        // trim makes a whitespace-only id such as "   " count as empty.
        if (clientId == null || clientId.trim().length() == 0) {
            validatedMedPlan.addError("clientId", "empty client id");
        }

        // Times arrive as epoch milliseconds; a missing or null key leaves the date null.
        Date startTime = (entity.get(START_TIME_ATTRIBUTE_NAME) == null
                || entity.get(START_TIME_ATTRIBUTE_NAME).isNull())
                ? null
                : new Date(entity.get(START_TIME_ATTRIBUTE_NAME).longValue());

        Date endTime = (entity.get(END_TIME_ATTRIBUTE_NAME) == null
                || entity.get(END_TIME_ATTRIBUTE_NAME).isNull())
                ? null
                : new Date(entity.get(END_TIME_ATTRIBUTE_NAME).longValue());

        if (startTime == null) {
            validatedMedPlan.addError(START_TIME_ATTRIBUTE_NAME, "error.required");
        }

        // 0 itself is rejected, so the earliest valid start is 1 ms after the epoch.
        if (startTime != null && startTime.getTime() <= 0) {
            validatedMedPlan.addError(START_TIME_ATTRIBUTE_NAME, INVALID_START_TIME_ERROR);
        }

        // End must be at least start + 1. With start 1000, an end of 1000 fails and 1001 passes; a
        // missing end skips this check.
        if (startTime != null && endTime != null && endTime.getTime() < (startTime.getTime() + 1)) {
            validatedMedPlan.addError(END_TIME_ATTRIBUTE_NAME, INVALID_END_TIME_ERROR);
        }

        // valueOf must match a constant name exactly. A value that names no constant is reported
        // as an unknown event type.
        EventType eventType = null;
        try {
            eventType = (entity.get(TYPE_ATTRIBUTE_NAME) == null
                    || entity.get(TYPE_ATTRIBUTE_NAME).isNull())
                    ? null
                    : EventType.valueOf(entity.get(TYPE_ATTRIBUTE_NAME).asText());
        } catch (IllegalArgumentException e) {
            validatedMedPlan.addError(TYPE_ATTRIBUTE_NAME, "Unknown event type");
        }

        // A missing or null type gets no error and skips every type rule; a bad name was already
        // reported by the catch above.
        if (eventType != null) {
            switch (eventType) {

                // TIME adds nothing beyond the general end-after-start rule, so its end time may
                // be absent.
                case TIME:
                    break;

                // An instant needs an end exactly 1 ms after its start: start 5000 requires end
                // 5001.
                case INSTANT:

                    if (endTime == null) {
                        validatedMedPlan.addError(TYPE_ATTRIBUTE_NAME, INVALID_TYPE_STATE_ERROR);
                    }

                    // Runs only when both times exist; a missing end was already reported just
                    // above.
                    if (startTime != null && endTime != null && endTime.getTime() != (startTime.getTime() + 1)) {
                        validatedMedPlan.addError(TYPE_ATTRIBUTE_NAME, INVALID_TYPE_STATE_ERROR);
                    }

                    break;
                case DATE:

                    // path returns a missing node for an absent key, whose intValue is 0, so
                    // absent zones are read as a zero offset.
                    int startTimeZone = entity.path(TIME_ZONE_ATTRIBUTE_NAME).intValue();
                    int endTimeZone = entity.path(END_TIME_ZONE_ATTRIBUTE_NAME).intValue();

                    // Date events must start and end at the head of a day in their own time zones
                    if (startTime != null && !DateUtils2.isHeadOfDay(DateUtils2.getCalendar(startTime, startTimeZone))
                            || endTime == null
                            || !DateUtils2.isHeadOfDay(DateUtils2.getCalendar(endTime, endTimeZone))) {
                        // && binds tighter than ||, so a missing start is not reported here (it
                        // was flagged as required), but a missing end always is.
                        validatedMedPlan.addError(TYPE_ATTRIBUTE_NAME, INVALID_TYPE_STATE_ERROR);
                    }

                    break;

                // Any constant added to EventType without its own case lands here and is reported
                // as unknown.
                default:
                    validatedMedPlan.addError(TYPE_ATTRIBUTE_NAME, "Unknown event type");
            }
        }

        // A missing or null coordinate is allowed; otherwise JsonUtils2 reads it into a Coordinate
        // for its own checks.
        Coordinate coordinate = (entity.get(COORDINATE_ATTRIBUTE_NAME) == null || entity.get(COORDINATE_ATTRIBUTE_NAME).isNull()) ? null :
                JsonUtils2.readFromJson(entity.get(COORDINATE_ATTRIBUTE_NAME), Coordinate.class);

        if (coordinate != null) {
            ValidatedEntity<Coordinate> validatedCoordinate = Coordinate.validate(coordinate);
            // putAll merges into the same map, so a coordinate error under the same key as an
            // event error replaces it.
            validatedMedPlan.getAttributeErrors().putAll(validatedCoordinate.getAttributeErrors());
        }
        return validatedMedPlan;
    }

    @Override
    public int deepHashCode() {
        final int prime = 31;
        int result = super.deepHashCode();
        result = prime * result + ((appId == null) ? 0 : appId.hashCode());
        result = prime * result + ((deviceId == null) ? 0 : deviceId.hashCode());
        result = prime * result + ((endTime == null) ? 0 : endTime.hashCode());
        result = prime * result + (int) (timeZone ^ (timeZone >>> 32));
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result
                + ((startTime == null) ? 0 : startTime.hashCode());
        result = prime * result + (int) (endTimeZone ^ (endTimeZone >>> 32));
        result = prime * result
                + ((creationTime == null) ? 0 : creationTime.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result + ((country == null) ? 0 : country.hashCode());
        result = prime * result + ((city == null) ? 0 : city.hashCode());
        result = prime * result
                + ((coordinate == null) ? 0 : coordinate.hashCode());
        return result;
    }

    @Override
    public boolean deepEquals(T obj) {
        if (appId == null) {
            if (obj.getAppId() != null)
                return false;
        } else if (!appId.equals(obj.getAppId()))
            return false;
        if (deviceId == null) {
            if (obj.getDeviceId() != null)
                return false;
        } else if (!deviceId.equals(obj.getDeviceId()))
            return false;
        if (endTime == null) {
            if (obj.getEndTime() != null)
                return false;
        } else if (!endTime.equals(obj.getEndTime()))
            return false;
        if (name == null) {
            if (obj.getName() != null)
                return false;
        } else if (!name.equals(obj.getName()))
            return false;
        if (startTime == null) {
            if (obj.getStartTime() != null)
                return false;
        } else if (!startTime.equals(obj.getStartTime()))
            return false;
        if (timeZone != obj.getTimeZone())
            return false;
        if (endTimeZone != obj.getEndTimeZone())
            return false;
        if (creationTime == null) {
            if (obj.getCreationTime() != null)
                return false;
        } else if (!creationTime.equals(obj.getCreationTime()))
            return false;
        if (type != obj.getType())
            return false;
        if (country == null) {
            if (obj.getCountry() != null)
                return false;
        } else if (!country.equals(obj.getCountry()))
            return false;
        if (city == null) {
            if (obj.getCity() != null)
                return false;
        } else if (!city.equals(obj.getCity()))
            return false;
        if (coordinate == null) {
            if (obj.getCoordinate() != null)
                return false;
        } else if (!coordinate.equals(obj.getCoordinate()))
            return false;

        // Runs only after every field here matches, so base class state is compared last.
        return super.deepEquals(obj);
    }

    public String getAppId() {
        return appId;
    }

    public String getCity() {
        return city;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public String getCountry() {
        return country;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getEndTimeZone() {
        return endTimeZone;
    }

    @JsonIgnore
    public Calendar getEventEndTimeZoneCalendar() {
        TimeZone tz = TimeZone.getTimeZone("GMT+0000");
        // getTimeZone hands back its own instance, so setRawOffset changes only this calendar's
        // zone.
        tz.setRawOffset(getEndTimeZone());
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTime(getEndTime());
        return calendar;
    }

    @JsonIgnore
    public Calendar getEventStartTimeZoneCalendar() {
        TimeZone tz = TimeZone.getTimeZone("GMT+0000");
        tz.setRawOffset(getTimeZone());
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTime(getStartTime());
        return calendar;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getName() {
        return name;
    }

    public Boolean getShareable() {
        return shareable;
    }

    public Date getStartTime() {
        return startTime;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public EventType getType() {
        return type;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeZone(int endTimeZone) {
        this.endTimeZone = endTimeZone;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes a primitive, so it always stores TRUE or FALSE, never null.
     */
    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    /**
     * The start time is named timestamp here, matching the constructor argument that fills it.
     */
    public void setStartTime(Date timestamp) {
        this.startTime = timestamp;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Event{"
                + "appId='" + appId + '\''
                + ", deviceId='" + deviceId + '\''
                + ", name='" + name + '\''
                + ", startTime=" + startTime
                + ", endTime=" + endTime
                + ", timeZone=" + timeZone
                + ", endTimeZone=" + endTimeZone
                + ", creationTime=" + creationTime
                + ", country='" + country + '\''
                + ", city='" + city + '\''
                + ", coordinate=" + coordinate
                + ", type=" + type
                + ", metadata=" + metadata
                + "} " + super.toString();
    }
}
