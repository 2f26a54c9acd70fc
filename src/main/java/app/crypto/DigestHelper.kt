package app.crypto

import java.security.MessageDigest

object DigestHelper {

    /**
     * SHA-256 of the UTF-8 bytes, as 64 lower-case hex digits.
     */
    @JvmStatic
    fun sha256Hex(content: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(content.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
