/*
 * Stores a Coordinate field as a JSON string column; the TypeReference passed to
 * JsonSerializedType decides the type read back.
 */
package utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.j256.ormlite.field.SqlType;

import services.common.Coordinate;

public class CoordinatePersister extends JsonSerializedType {
  private static final CoordinatePersister INSTANCE = new CoordinatePersister();

  public CoordinatePersister() {
    super(SqlType.STRING, new Class[] {}, new TypeReference<Coordinate>() {
    });
  }

  /**
   * Returns the shared instance; the constructor is public, so other instances can still be made.
   */
  public static CoordinatePersister getSingleton() {
    return INSTANCE;
  }

}
