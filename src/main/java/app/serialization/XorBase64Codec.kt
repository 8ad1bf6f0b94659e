package app.serialization

import android.util.Base64
import app.logging2.AppLogger
import com.google.gson.JsonParser
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.sendbird.android.auth.SendbirdAuth
import kotlin.experimental.xor

// When xored, every byte was XORed with the low 8 bits of its index before decoding the Base64 text.
internal fun deserialize(bytes: ByteArray, xored: Boolean): JsonObject? {
  return try {
    // XOR is its own inverse, so the same index mask restores the Base64 text. For example, index
    // 257 uses mask 1.
    val copy = if (xored) {
      val result = ArrayList<Byte>()
      bytes.forEachIndexed { index, byte ->
        result.add((index and 0xFF).toByte() xor byte)
      }
      result.toByteArray()
    } else {
      bytes.copyOf()
    }
    JsonParser.parseString(String(Base64.decode(copy, 0), Charsets.UTF_8)).asJsonObject
  } catch (e: IllegalArgumentException) {
    AppLogger.warn(e)
    null
  } catch (e: JsonSyntaxException) {
    AppLogger.warn(e)
    null
  } catch (e: Exception) {
    AppLogger.warn(e)
    null
  }
}

// Adds the SDK version, Base64-encodes the JSON text and XORs every byte with the low 8 bits of its index.
internal fun serialize(json: JsonObject): ByteArray {
  // This mutates the caller's object, and any existing version property is replaced.
  json.addProperty("version", SendbirdAuth.e())
  val bytes = json.toString().toByteArray(Charsets.UTF_8)
  val encoded = Base64.encode(bytes, 0)
  val result = ArrayList<Byte>()
  encoded.forEachIndexed { index, byte: Byte ->
    result.add((index and 0xFF).toByte() xor byte)
  }
  return result.toByteArray()
}
