/*
 * ORMLite SERIALIZABLE column type whose read path turns base-class SQLExceptions into null.
 * getSingleton serves one shared instance from the private constructor; subclasses use the
 * protected constructor to choose their own SqlType.
 */
package utils;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.SerializableType;

import java.sql.SQLException;

/**
 * A SERIALIZABLE database type that ignores a parsing exception when
 * deserializing and returns null instead of failing.
 */
public class SerializableSqlType extends SerializableType {
  private static final SerializableSqlType singleTon = new SerializableSqlType();

  private SerializableSqlType() {
    super(SqlType.SERIALIZABLE, new Class[] {});
  }

  protected SerializableSqlType(SqlType sqlType,
      Class<?>[] classes) {
    super(sqlType, classes);
  }

  public static SerializableSqlType getSingleton() {
    return singleTon;
  }

  @Override
  public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos)
      throws SQLException {
    try {
      return super.sqlArgToJava(fieldType, sqlArg, columnPos);
    } catch (SQLException sqle) {
      // Any SQLException from the base read, whatever its cause, makes the field null instead of
      // failing the query.
      return null;
    }
  }
}
