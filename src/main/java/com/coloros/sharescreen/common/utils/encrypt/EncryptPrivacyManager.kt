/*
 * Encrypts and decrypts strings with an AES-GCM key held in the AndroidKeyStore under a
 * caller-given alias. The key is generated on first use. Each public call first reloads the key
 * store and then looks up the key for the alias. Encryption returns Base64 of the 12-byte IV
 * followed by the ciphertext and tag, and decryption splits at that 12-byte offset. Failures are
 * logged and give an empty string.
 */
package com.coloros.sharescreen.common.utils.encrypt

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.text.TextUtils
import android.util.Base64

import com.coloros.sharescreen.common.utils.LogUtil

import java.security.KeyStore
import java.security.KeyStoreException

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Encrypts and decrypts text with AES-GCM keys kept in the AndroidKeyStore.
 */
class EncryptPrivacyManager {

    companion object {
        private const val TAG = "EncryptPrivacyManager"
    }

    /**
     * Created once by loadKeyStore and reused after that. While it is null, getSecretKey finds no
     * entry and generateSecretKey refuses to create one, so no key is returned.
     */
    private var mKeyStore: KeyStore? = null


    fun encryptText(alias: String, textToEncrypt: String): String {
        LogUtil.debug(TAG, "encryptText() $alias")

        try {

            loadKeyStore()

            val key = getSecretKey(alias)

            if (key != null) {
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                // No IV is supplied, so the keystore provider generates a fresh one for each call.
                // It is read back from cipher.iv.
                cipher.init(Cipher.ENCRYPT_MODE, key)
                val iv = cipher.iv
                val encryption = cipher.doFinal(textToEncrypt.toByteArray(Charsets.UTF_8))

                // Prefix the 12-byte IV so decryption can recover it
                val combined = ByteArray(iv.size + encryption.size)
                System.arraycopy(iv, 0, combined, 0, 12)
                System.arraycopy(encryption, 0, combined, 12, encryption.size)
                // trim removes the line terminator that Base64.DEFAULT appends to the encoded
                // output.
                return Base64.encodeToString(combined, Base64.DEFAULT).trim()
            }
        } catch (e: Exception) {
            LogUtil.error(TAG, "encryptText() exception=$e")
        }
        return ""
    }

    fun decryptData(alias: String, base64Data: String): String {
        LogUtil.debug(TAG, "decryptData() $alias")

        // The decode runs outside the try, so malformed Base64 throws IllegalArgumentException to
        // the caller instead of returning an empty string.
        val encryptedData = Base64.decode(base64Data.toByteArray(Charsets.UTF_8), Base64.DEFAULT)

        try {
            loadKeyStore()
            val key = getSecretKey(alias)
            if (key != null) {
                // A 128-bit tag, with the IV taken from bytes 0 to 11. For a 5-byte text the data
                // is 12 + 5 + 16 = 33 bytes, and doFinal decrypts the 21 bytes starting at offset
                // 12.
                val spec = GCMParameterSpec(128, encryptedData, 0, 12)
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                cipher.init(Cipher.DECRYPT_MODE, key, spec)
                val decryptData = cipher.doFinal(encryptedData, 12, encryptedData.size - 12)
                // Uses the platform default charset, which is UTF-8 on Android and so matches the
                // UTF-8 bytes encrypted in encryptText.
                return String(decryptData)
            }
        } catch (e: Exception) {
            LogUtil.error(TAG, "decryptData() exception=$e")
        }
        return ""
    }



    private fun getSecretKey(alias: String): SecretKey? {
        var sk: SecretKey? = null
        try {
            // The safe cast yields null when the alias has no entry or its entry is not a secret
            // key. Either case falls through to generating a key.
            sk = (mKeyStore?.getEntry(alias, null) as? KeyStore.SecretKeyEntry)?.secretKey
            LogUtil.debug(TAG, "getSecretKey() sk1=$sk")
            if (sk == null) {
                sk = generateSecretKey(alias)
            }
            LogUtil.debug(TAG, "getSecretKey() sk2=$sk")
        } catch (e: Exception) {
            LogUtil.error(TAG, "getSecretKey() exception=$e")
        }
        return sk
    }

    private fun loadKeyStore() {
        try {
            if (mKeyStore == null) {
                mKeyStore = KeyStore.getInstance("AndroidKeyStore")
            }
            // The AndroidKeyStore must be loaded before entries can be read, so load(null) runs on
            // every call, not only when the instance is first created.
            mKeyStore?.load(null)
            LogUtil.debug(TAG, "loadKeyStore() mKeyStore=$mKeyStore")
        } catch (e: Exception) {
            LogUtil.error(TAG, "loadKeyStore() exception=$e")
        }
    }

    // Only creates a key when the key store is loaded and has no entry for the alias
    @Throws(KeyStoreException::class)
    private fun generateSecretKey(alias: String): SecretKey? {
        LogUtil.debug(TAG, "generateSecretKey() alias=$alias")
        if (TextUtils.isEmpty(alias)) return null
        if (mKeyStore?.containsAlias(alias) != false) {
            LogUtil.debug(TAG, "generateSecretKey() mKeyStore?.containsAlias not false")
            return null
        }
        try {
            val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
            // The key is limited to GCM with no padding, matching the AES/GCM/NoPadding
            // transformation used above. A cipher in any other mode would be rejected at init.
            val parameterSpec = KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build()
            keyGenerator.init(parameterSpec)
            // Generating through the AndroidKeyStore provider also stores the key under the alias,
            // so later getEntry calls find it.
            return keyGenerator.generateKey()
        } catch (e: Exception) {
            LogUtil.error(TAG, "generateSecretKey() exception=$e")
        }
        return null
    }


}
