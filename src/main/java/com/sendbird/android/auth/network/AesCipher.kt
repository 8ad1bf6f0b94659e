/*
 * Encrypts and decrypts UTF-8 strings with AES and carries the ciphertext as unwrapped Base64.
 * Both directions derive the key with buildKey and pick the transformation from the mode argument,
 * so a string must be decrypted with the same key and mode value it was encrypted with.
 */
package com.sendbird.android.auth.network

import android.text.TextUtils
import android.util.Base64
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object AesCipher {
    private val iv: ByteArray = ByteArray(0)

    private fun buildKey(key: String?): Key? {
        if (key.isNullOrEmpty()) {
            return null
        }

        // The key is always 16 bytes: a 5-byte UTF-8 key fills the first 5 and leaves 11 zero
        // bytes, while a 20-byte key keeps only its first 16.
        val keyBytes = ByteArray(16)
        val keyData = key.toByteArray(Charsets.UTF_8)
        System.arraycopy(keyData, 0, keyBytes, 0, keyData.size.coerceAtMost(keyBytes.size))

        return SecretKeySpec(keyBytes, "AES")
    }

    fun decrypt(key: String, encodedStr: String, mode: Int): String {
        // Empty input is returned unchanged without creating a cipher.
        if (encodedStr.isEmpty()) {
            return encodedStr
        }

        // mode 1 selects CBC, anything else GCM
        val cipher: Cipher = if (mode == 1) {
            Cipher.getInstance("AES/CBC/PKCS5Padding")
        } else {
            Cipher.getInstance("AES/GCM/NoPadding")
        }

        cipher.init(Cipher.DECRYPT_MODE, buildKey(key), IvParameterSpec(iv))
        val plainText = cipher.doFinal(Base64.decode(encodedStr, Base64.NO_WRAP))

        return String(plainText, Charsets.UTF_8)
    }

    fun encrypt(key: String, plainText: String?, mode: Int): String? {
        if (plainText.isNullOrEmpty()) {
            return plainText
        }

        // Cipher.ENCRYPT_MODE equals 1, so this follows decrypt's rule: 1 selects CBC with
        // padding, and any other value selects GCM.
        val cipher: Cipher = if (mode == Cipher.ENCRYPT_MODE) {
            Cipher.getInstance("AES/CBC/PKCS5Padding")
        } else {
            Cipher.getInstance("AES/GCM/NoPadding")
        }

        cipher.init(Cipher.ENCRYPT_MODE, buildKey(key), IvParameterSpec(iv))
        return Base64.encodeToString(cipher.doFinal(plainText.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
