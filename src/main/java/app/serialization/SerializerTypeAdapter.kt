/*
 * Wraps a BytesJsonSerializer so Gson can call its toJsonObject and fromJsonObject directly, with
 * no byte encoding in between.
 */
package app.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

abstract class SerializerTypeAdapter(private val serializer: BytesJsonSerializer) : JsonSerializer<Any>, JsonDeserializer<Any> {

  /**
   * asJsonObject throws when the element is not a JSON object; type and context are unused.
   */
  override fun deserialize(jsonElement: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): Any {
    return serializer.fromJsonObject(jsonElement.asJsonObject)
  }

  /**
   * The whole value is mapped by the wrapped serializer; the context is not used for nested
   * values.
   */
  override fun serialize(value: Any?, type: Type, jsonSerializationContext: JsonSerializationContext): JsonElement {
    return this.serializer.toJsonObject(value)
  }
}
