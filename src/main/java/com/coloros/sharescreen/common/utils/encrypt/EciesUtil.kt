package com.coloros.sharescreen.common.utils.encrypt

import androidx.annotation.VisibleForTesting

import com.coloros.sharescreen.common.utils.LogUtil
import com.google.crypto.tink.BinaryKeysetReader
import com.google.crypto.tink.CleartextKeysetHandle
import com.google.crypto.tink.HybridEncrypt
import com.google.crypto.tink.config.TinkConfig
import com.google.crypto.tink.subtle.Base64

import java.nio.charset.StandardCharsets

/**
 * Hybrid encryption with Tink ECIES public keysets embedded as Base64 strings.
 */
object EciesUtil {

    private const val TAG = "ECIESUtil"



    /**
     * Encrypts the text with a Tink ECIES public keyset, using "tink_ecies" as context info.
     * Returns the Base64 ciphertext, or an empty string on failure.
     * The public key is not checked against tampering.
     *
     * @param plainText，Content that needs to be encrypted
     * @param publicKey：public key
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun publicEncrypt(plainText: String, publicKey: String): String {
        var ciphertext = ""
        try {
            val reader = BinaryKeysetReader.withBytes(Base64.decode(publicKey))
            val publicKeysetHandle = CleartextKeysetHandle.read(reader)
            val publicPrimitive = publicKeysetHandle.getPrimitive(HybridEncrypt::class.java)
            // Context info is bound into the ciphertext. The decrypting side must pass the same
            // bytes, or decryption fails.
            val context = "tink_ecies".toByteArray()
            val ciphertextBytes =
                publicPrimitive.encrypt(plainText.toByteArray(StandardCharsets.UTF_8), context)
            // The output is Base64, so it can travel as a string.
            ciphertext = Base64.encode(ciphertextBytes)
        } catch (e: Exception) {
            LogUtil.error(TAG, "publicEncrypt(): exception = ${e.message}")
        }
        return ciphertext
    }

    /**
     * The flag only chooses which embedded keyset is used. The default false selects
     * publicPhoneKey and true selects publicTvKey. The system property assistance.publicKeyset,
     * when set, replaces both.
     */
    fun encrypt(plainText: String, phoneToTv: Boolean = false): String {
        val publicTvKey = "CID1s5wCEt0BCtABCj10eXBlLmdvb2dsZWFwaXMuY29tL2dvb2dsZS5jcnlwdG8udGluay5FY2llc0FlYWRIa2RmUHVibGljS2V5EowBEkQKBAgCEAMSOhI4CjB0eXBlLmdvb2dsZWFwaXMuY29tL2dvb2dsZS5jcnlwdG8udGluay5BZXNHY21LZXkSAhAQGAEYARohALB8EX5s0o8ySOcPKYtv+/RqD+7NgcpQYnkeFWcVN9uaIiEAiPgD45aLipILghyIA0MvOZpeQ89NJO5l3nyZdOjesyAYAxABGID1s5wCIAE="
        val publicPhoneKey = "CJXh4egHEtwBCs8BCj10eXBlLmdvb2dsZWFwaXMuY29tL2dvb2dsZS5jcnlwdG8udGluay5FY2llc0FlYWRIa2RmUHVibGljS2V5EosBEkQKBAgCEAMSOhI4CjB0eXBlLmdvb2dsZWFwaXMuY29tL2dvb2dsZS5jcnlwdG8udGluay5BZXNHY21LZXkSAhAQGAEYARogA3OUZoLcQfWUJ6MI25nUbjkC5gbPCmOm8fUnjCA2XFUiIQDRV3PhneXfY071F4sYMGSjP7GGoU44Q6VMYBMiwawQ/RgDEAEYleHh6AcgAQ=="
        return publicEncrypt(plainText, System.getProperty("assistance.publicKeyset") ?: if (phoneToTv) publicTvKey else publicPhoneKey)
    }


    /**
     * Tink key managers are registered once, on first access of this object, before any
     * getPrimitive call. A failure here is only logged, and publicEncrypt then returns "".
     */
    init {
        try {
            TinkConfig.register()
        } catch (e: Exception) {
            LogUtil.error(TAG, "generateKeys(): exception = ${e.message}")
        }
    }

}
