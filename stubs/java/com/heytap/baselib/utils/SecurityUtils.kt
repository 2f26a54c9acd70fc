// Stands in for the signature helpers of the vendor's base library (com.heytap.baselib.utils):
// ECDSA (SHA-256) verification of data against a signature with a public key given as X.509 DER in
// hex, through java.security.
package com.heytap.baselib.utils

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object SecurityUtils {
    object ECDSA {
        /** False for a wrong signature or an unusable key. */
        fun verify(data: ByteArray, signature: ByteArray, publicKeyHex: String): Boolean = try {
            val keyBytes = publicKeyHex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(keyBytes))
            Signature.getInstance("SHA256withECDSA").run {
                initVerify(key)
                update(data)
                verify(signature)
            }
        } catch (e: Exception) {
            false
        }
    }
}
