/*
 * Tells ORMLite to store a PressureModel as a JSON string column.
 */
package services.migraine.pressure;

import com.fasterxml.jackson.core.type.TypeReference;
import com.j256.ormlite.field.SqlType;

import utils.JsonSerializedType;

public class PressureModelPersister extends JsonSerializedType {

	private static final PressureModelPersister INSTANCE = new PressureModelPersister();

	public PressureModelPersister() {
		// The empty anonymous subclass keeps PressureModel as the generic argument at runtime,
		// which Jackson needs.
		super(SqlType.STRING, new Class[] {}, new TypeReference<PressureModel>() {
		});
	}

	/**
	 * Returns the one shared instance, created when the class loads.
	 */
	public static PressureModelPersister getSingleton() {
		return INSTANCE;
	}
}
