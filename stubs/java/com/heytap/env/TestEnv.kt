// Stands in for the vendor's test-environment settings (com.heytap.env.TestEnv): the key that
// signs cloud-config downloads in the test environment. The test service holds the private half
// of a P-256 pair made fresh for each run; clients get the public half, X.509 DER in hex.
package com.heytap.env

import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec

object TestEnv {
    @JvmStatic
    val signingKeyPair: KeyPair by lazy {
        KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    }

    @JvmStatic
    fun cloudConfigSignatureKey(): String = signingKeyPair.public.encoded.joinToString("") { "%02x".format(it) }
}
