package utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;

import java.io.IOException;
import java.io.InputStream;

public abstract class JsonUtils2 {
  /**
   * One mapper is shared by every caller and configured once in the static block below. The field
   * is public, so any change to its settings affects all reads and writes.
   */
  public static final ObjectMapper mapper = new ObjectMapper();

  static {
    // JSON fields with no matching Java property are ignored instead of failing the whole read.
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    // An enum string that matches no constant becomes null instead of throwing.
    mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
    // Lets Guava collection types be read and written.
    mapper.registerModule(new GuavaModule());
  }

  public static <T> T readFromJson(String data, Class<T> clazz) {
    try {
      return mapper.readValue(data, clazz);
    } catch (IOException ioe) {
      // Every read wraps IOException in an unchecked RuntimeException, keeping the original as the
      // cause, so callers need no throws clause.
      throw new RuntimeException(ioe);
    }
  }

  public static <T> T readFromJson(byte[] data, Class<T> clazz) {
    try {
      return mapper.readValue(data, clazz);
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  public static <T> T readFromJson(InputStream in, Class<T> clazz) {
    try {
      return mapper.readValue(in, clazz);
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  /**
   * Deserializes a generic object.
   *
   * @param in
   *          - the input stream
   * @param typeReference
   *          - the typereference
   * @return - an instance of the generic object
   */
  public static <T> T readFromJson(InputStream in, TypeReference<T> typeReference) {
    try {
      return mapper.readValue(in, typeReference);
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  /**
   * Deserializes a generic object.
   *
   * @param data
   *          - the input string which is serialized json object
   * @param typeReference
   *          - the typereference
   * @return - an instance of the generic object
   */
  public static <T> T readFromJson(String data, TypeReference<T> typeReference) {
    try {
      return mapper.readValue(data, typeReference);
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  /**
   * Deserializes a generic object.
   *
   * @param data
   *          - the input byte array which is serialized json object
   * @param typeReference
   *          - the typereference
   * @return - an instance of the generic object
   */
  public static <T> T readFromJson(byte[] data, TypeReference<T> typeReference) {
    try {
      return mapper.readValue(data, typeReference);
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  /**
   * Deserializes a generic object.
   *
   * @param in
   *          - the input stream
   * @param constructType
   *          - the constructType
   * @return - an instance of the generic object
   */
  public static <T> T readFromJson(InputStream in, JavaType constructType) {
    try {
      return mapper.readValue(in, constructType);
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  /**
   * Deserializes a generic object.
   *
   * @param data
   *          - the input string which is serialized json object
   * @param constructType
   *          - the constructType
   * @return - an instance of the generic object
   */
  public static <T> T readFromJson(String data, JavaType constructType) {
    try {
      return mapper.readValue(data, constructType);
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  /**
   * Deserializes a generic object.
   *
   * @param data
   *          - the input byte array which is serialized json object
   * @param constructType
   *          - the constructType
   * @return - an instance of the generic object
   */
  public static <T> T readFromJson(byte[] data, JavaType constructType) {
    try {
      return mapper.readValue(data, constructType);
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  /**
   * treeToValue converts an already-parsed tree, so no text parsing happens here.
   */
  public static <T> T readFromJson(JsonNode node, Class<T> clazz) {
    try {
      return mapper.treeToValue(node, clazz);
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  public static JsonNode convertStringToJsonNode(String data) {
    try {
      return mapper.readTree(data);
    } catch (IOException io) {
      throw new RuntimeException(io);
    }
  }

  public static String convertToJson(Object object) {
    try {
      return mapper.writeValueAsString(object);
    } catch (JsonProcessingException jpe) {
      throw new RuntimeException(jpe);
    }
  }

  /**
   * The cast to T is unchecked. Asking for the wrong node subtype fails with ClassCastException at
   * the call site.
   */
  public static <T extends JsonNode> T convertToJsonNode(Object object) {
    return mapper.valueToTree(object);
  }
}
