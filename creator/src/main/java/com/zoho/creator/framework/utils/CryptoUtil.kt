package com.zoho.creator.framework.utils

import android.util.Base64
import java.math.BigInteger
import java.security.KeyFactory
import java.security.spec.RSAPublicKeySpec
import javax.crypto.Cipher

object CryptoUtil {
    /**
     * Encrypts a value with the server's RSA public key (hex modulus and exponent) and returns it
     * Base64-encoded, so passwords never travel in plain text.
     */
    fun getRSAEncryptedString(value: String, modulus: String, exponent: String): String {
        val keySpec = RSAPublicKeySpec(BigInteger(modulus, 16), BigInteger(exponent, 16))
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        return Base64.encodeToString(cipher.doFinal(value.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
