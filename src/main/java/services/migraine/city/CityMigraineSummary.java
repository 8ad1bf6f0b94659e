package services.migraine.city;

/** Reply of the nearby summary calls (/v36/nearby/...); no caller reads its fields yet. */
public class CityMigraineSummary {
}
