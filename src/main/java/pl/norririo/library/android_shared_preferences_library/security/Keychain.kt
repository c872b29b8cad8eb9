/*
 * Encrypts strings to bytes and back with RSA, using a key pair that SecurityKeyGenerator returns
 * for the given alias once, at construction. saveData encrypts with the public key and loadData
 * decrypts with the private key. One shared Cipher is re-initialized in the right mode before
 * every call.
 */
package pl.norririo.library.android_shared_preferences_library.security

import android.content.Context
import java.security.Key
import java.security.KeyPair
import javax.crypto.Cipher

class Keychain(context : Context, passwordAlias : String) {

    private var masterKey : KeyPair?
    private val securityManager : SecurityKeyGenerator
    /**
     * With PKCS#1 v1.5 padding, the input must be at least 11 bytes shorter than the key, so a
     * 2048-bit key takes at most 245 bytes.
     */
    private val transformation = "RSA/ECB/PKCS1Padding"
    private val cipher : Cipher

    init{
        securityManager = SecurityKeyGenerator(context)
        cipher = Cipher.getInstance(transformation)
        masterKey = securityManager.getAndroidKeyStoreAsymmetricKeyPair(passwordAlias)
    }

    fun saveData(data : String) : ByteArray = encrypt(data, masterKey?.public)
    fun loadData(data : ByteArray) : String = decrypt(data, masterKey?.private)

    private fun encrypt(data : String, key : Key?) : ByteArray{
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher.doFinal(data.toByteArray())
    }

    private fun decrypt(data : ByteArray, key: Key?) : String{
        cipher.init(Cipher.DECRYPT_MODE, key)
        // Kotlin's toByteArray and String(ByteArray) both use UTF-8, so decrypting returns the
        // original text.
        return String(cipher.doFinal(data))
    }

}
