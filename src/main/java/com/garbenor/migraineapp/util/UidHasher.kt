/*
 * Hashes the decimal string of a uid with SHA-1 and returns the digest as lowercase hex text.
 */
package com.garbenor.migraineapp.util

import org.apache.commons.codec.digest.DigestUtils
import org.apache.commons.codec.binary.Hex

object UidHasher {

    @JvmStatic
    fun uidHashed(uid: Long): String {
        val digest: CharArray = Hex.encodeHex(DigestUtils.sha1(uid.toString()))
        return String(digest)
    }

}
