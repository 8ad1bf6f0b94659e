/*
 * Abstract base that turns values into bytes by way of a JsonObject: subclasses supply the object
 * mapping, and serialize and deserialize wrap it with the package-level codec functions.
 */
package app.serialization

import com.google.gson.JsonObject

abstract class BytesJsonSerializer {

  fun serialize(value: Any?): ByteArray {
    return serializeJson(toJsonObject(value))
  }

  /**
   * Null bytes or a codec failure yields null without calling fromJsonObject.
   */
  fun deserialize(bytes: ByteArray?, xored: Boolean = true): Any? {
    return deserializeToJson(bytes, xored)?.let { fromJsonObject(it) }
  }

  fun serializeJson(jsonObject: JsonObject): ByteArray {
    return app.serialization.serialize(jsonObject)
  }

  fun deserializeToJson(bytes: ByteArray?, xored: Boolean = true): JsonObject? {
    return bytes?.let { app.serialization.deserialize(it, xored) }
  }

  abstract fun toJsonObject(value: Any?): JsonObject

  abstract fun fromJsonObject(json: JsonObject): Any
}
