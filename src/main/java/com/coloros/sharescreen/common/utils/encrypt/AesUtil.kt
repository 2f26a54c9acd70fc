/*
 * Encrypts and decrypts strings with AES in CTR mode, using a key passed as Base64 text. encrypt
 * produces a single string holding the Base64 ciphertext and the Base64 IV, and decrypt expects
 * that same layout back. generateKey makes a fresh key in the form both methods accept. Every
 * method returns an empty string instead of throwing when it fails.
 */
package com.coloros.sharescreen.common.utils.encrypt

import com.coloros.sharescreen.common.utils.LogUtil
import com.google.crypto.tink.subtle.Base64

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesUtil {
    fun encrypt(secretKey: String, content: String): String {
        if (secretKey.isBlank()) {
            LogUtil.error("AESUtils", "encrypt key empty!")
            return ""
        }
        var encBase64 = ""
        try {
            val keyByte = Base64.decode(secretKey, Base64.DEFAULT)
            val aesKey = SecretKeySpec(keyByte, "AES")
            // CTR with no padding gives ciphertext exactly as long as the plaintext bytes. No IV
            // is passed to init, so the cipher picks one itself, and it is read back from
            // cipher.iv.
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, aesKey)
            val ivBase64 = Base64.encodeToString(cipher.iv, Base64.DEFAULT)
            val encBytes = cipher.doFinal(content.toByteArray())
            encBase64  = Base64.encodeToString(encBytes, Base64.DEFAULT)
            // The result looks like "<cipher>%IV1%<iv>". decrypt splits on this marker, so the
            // marker must not change unless both methods change with it.
            encBase64 = "$encBase64%IV1%$ivBase64"
        } catch (e: Exception) {
            LogUtil.error("AESUtils", "encrypt(): exception = ${e.message}")
        }
        return encBase64
    }

    fun decrypt(secretKey: String, content: String): String {
        if (secretKey.isBlank()) {
            LogUtil.error("AESUtils", "decrypt key empty!")
            return ""
        }
        var decMsg = ""
        try {
            // If the marker is missing, splitStr has one element and splitStr[1] throws. The catch
            // then logs it and an empty string is returned.
            val splitStr = content.split("%IV1%")
            val encBytes = Base64.decode(splitStr[0], Base64.DEFAULT)
            val ivBytes = Base64.decode(splitStr[1], Base64.DEFAULT)
            val keyByte = Base64.decode(secretKey, Base64.DEFAULT)
            val aesKey = SecretKeySpec(keyByte, "AES")
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, aesKey, IvParameterSpec(ivBytes))
            val decBytes = cipher.doFinal(encBytes)
            // Uses the default charset, the same one content.toByteArray() used in encrypt.
            decMsg = String(decBytes)
        } catch (e: Exception) {
            LogUtil.error("AESUtils", "decrypt(): exception = ${e.message}")
        }
        return decMsg
    }

    fun generateKey(): String {
        var encodeAesKey = ""
        try {
            val keyGenerator = KeyGenerator.getInstance("AES")
            // A 256-bit request gives a 32-byte key, which SecretKeySpec then treats as AES-256.
            keyGenerator.init(256)
            val secretKey = keyGenerator.generateKey()
            encodeAesKey = Base64.encodeToString(secretKey.encoded, Base64.DEFAULT)
        } catch (e: Exception) {
            LogUtil.error("AESUtils", "genKey(): exception = ${e.message}")
        }
        return encodeAesKey
    }
}
