/*
 * Base ORMLite string type that writes a field as JSON text through JsonUtils2 and reads it back.
 * The TypeReference each subclass supplies chooses the Java type the text is parsed into.
 */
package utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

public abstract class JsonSerializedType extends StringType {
  @SuppressWarnings ("rawtypes")
  private TypeReference typeRef;

  public JsonSerializedType(SqlType sqlType, @SuppressWarnings ("rawtypes") Class[] classes,
      @SuppressWarnings ("rawtypes") TypeReference typeRef) {
    super(sqlType, classes);
    this.typeRef = typeRef;
  }

  @Override
  public Object javaToSqlArg(FieldType fieldType, Object obj) {
    return JsonUtils2.convertToJson(obj);
  }

  @SuppressWarnings ("unchecked")
  @Override
  public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
    // The stored value must be a String; a parse failure comes out of JsonUtils2 as a
    // RuntimeException, not an SQLException.
    return JsonUtils2.readFromJson((String) sqlArg, typeRef);
  }
}
