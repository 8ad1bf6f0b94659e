/*
 * Keeps a separate map of Cipher instances for each thread, keyed by transformation string, so
 * repeated lookups on one thread reuse the same instance. clearCache drops only the calling
 * thread's map.
 */
package app.crypto

import java.security.NoSuchAlgorithmException
import java.util.LinkedHashMap
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException

/**
 * Thread safe cache.
 *
 *
 * Every thread will have its own cache
 *
 */
object CipherCache {
  private val tag = CipherCache::class.java.simpleName
  private val cipherCache = ThreadLocal<MutableMap<String, Cipher?>?>()
  fun clearCache() {
    try {
      cipherCache.remove()
    } catch (e: Exception) {
      e.message
    }
  }

  @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
  fun getCipher(transformation: String): Cipher? {
    synchronized(this) {
      var ciphers = cipherCache.get()
      if (ciphers == null) {
        ciphers = LinkedHashMap()
        cipherCache.set(ciphers)
      }
      var cipher = ciphers!![transformation]
      // On a miss, Cipher.getInstance may throw, and in that case nothing is stored.
      if (cipher == null) {
        cipher = Cipher.getInstance(transformation)
        ciphers[transformation] = cipher
      }
      return cipher
    }
  }
}
