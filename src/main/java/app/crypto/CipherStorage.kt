/*
 * Defines the contract for keychain backends that store credentials under a service or alias,
 * delete them by service, and report availability, security level, storage type and cipher name.
 * The nested classes carry credential pairs, either plain strings with a security level or raw
 * bytes tagged with the cipher that produced them.
 */
package app.crypto

import app.keychain.KeychainService
import com.oblador.keychain.SecurityLevel
import com.oblador.keychain.exceptions.CryptoFailedException
import com.oblador.keychain.exceptions.KeyStoreAccessException

interface CipherStorage {
  @Throws(CryptoFailedException::class)
  fun storeCipherCredentials(keychain: KeychainService,
                             service: String,
                             username: ByteArray,
                             password: ByteArray,
                             securityLevel: SecurityLevel)

  @Throws(CryptoFailedException::class)
  fun storePassword(keychain: KeychainService, alias: String, username: String, password: String, level: SecurityLevel)

  @Throws(KeyStoreAccessException::class)
  fun deletePassword(service: String)

  val isAvailable: Boolean
  val securityLevel: SecurityLevel?
  val securityLevelCode: Int
  val storageType: Int
  val cipherName: String
  /**
   * Reading aliases may throw KeyStoreAccessException.
   */
  @get:Throws(KeyStoreAccessException::class)
  val aliases: Set<String?>

  /**
   * Both fields are typed Any? so subclasses can hold either strings or byte arrays.
   */
  abstract class CredentialPair(val username: Any?,
                                val password: Any?)

  class SecureCredentials(username: String,
                          password: String,
                          val securityLevel: SecurityLevel = SecurityLevel.ANY) : CredentialPair(username, password)

  class CipherCredentials(username: ByteArray, password: ByteArray, val cipherName: String) : CredentialPair(username, password) {

    // Reads cipherName once from the given storage at construction time.
    constructor(username: ByteArray, password: ByteArray, cipherStorage: CipherStorage) : this(username, password, cipherStorage.cipherName)
  }
}
