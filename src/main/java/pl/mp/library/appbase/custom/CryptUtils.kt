/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The key and IV are given
 * as Base64 text when the object is built. Plain text is encoded to UTF-8, and the ciphertext is
 * passed around as Base64 with no line wrapping, so a string from encryptString can go straight
 * back into decryptString on an instance built with the same key and IV.
 */
package pl.mp.library.appbase.custom

import android.util.Base64
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class CryptUtils(val key: String,
								 val iv: String) {
	
	fun ByteArray.toHex(): String = joinToString("") { it.toInt().and(0xFF).toString(16).padStart(2, '0') }
	
	/**
	 * The steps are: UTF-8 bytes, then AES encryption, then Base64. The same IV is used on every
	 * call.
	 */
	fun encryptString(s: String): String {
		val bytes: ByteArray = s.encodeToByteArray()
		
		val ivBytes = Base64.decode(iv, Base64.NO_WRAP)
		return Base64.encodeToString(encrypt(bytes, getKeySpec(), ivBytes), Base64.NO_WRAP)
	}
	
	@Suppress("SpellCheckingInspection")
	fun decryptString(s: String): String {
		// Decoding fails on input that is not valid Base64. If the ciphertext or key is wrong, the
		// padding check in doFinal throws.
		val bytes = Base64.decode(s, Base64.NO_WRAP)
		
		val keyBytes = getKeySpec().encoded
		val ivBytes = Base64.decode(iv, Base64.NO_WRAP)
		
		val decrypt: ByteArray = decrypt(ivBytes, keyBytes, bytes)
		return decrypt.decodeToString()
	}
	
	/**
	 * Only the decoded bytes of this spec are used later; they are wrapped again as an AES key.
	 * The decoded key must be 16, 24 or 32 bytes, or Cipher.init throws.
	 */
	private fun getKeySpec(): SecretKeySpec {
		val keyBytes = Base64.decode(key, Base64.NO_WRAP)
		return SecretKeySpec(keyBytes, "PBKDF2WithHmacSHA1")
	}

	private fun encrypt(plaintext: ByteArray, key: SecretKey, ivBytes: ByteArray): ByteArray {
		val mode = "AES/CBC/PKCS5Padding"
		val cipher = Cipher.getInstance(mode)
		
		val keySpec = SecretKeySpec(key.encoded, "AES")
		// The IV must decode to exactly 16 bytes, the AES block size, or init throws.
		val iv = IvParameterSpec(ivBytes)
		
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv)
		return cipher.doFinal(plaintext)
	}
	
	private fun decrypt(ivBytes: ByteArray, keyBytes: ByteArray, textBytes: ByteArray): ByteArray {
		val ivSpec: AlgorithmParameterSpec = IvParameterSpec(ivBytes)
		val newKey = SecretKeySpec(keyBytes, "AES")
		
		val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
		cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec)
		return cipher.doFinal(textBytes)
	}
	
	@Suppress("unused")
	private fun generatePasswordHash(password: String): String {
		var result = ""
		try {
			val iterations = 5000
			val chars = password.toCharArray()
			val salt = getSalt()
			
			val keySpec = PBEKeySpec(chars, salt, iterations, 20)
			val startSKF = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
			val hash = startSKF.generateSecret(keySpec).encoded
			result = salt.toHex() + ":" + hash.toHex()
		} catch (e: Exception) {
			println("Exception: Error in generating password$e")
		}
		return result
	}
	
	private fun getSalt(): ByteArray {
		val sr = SecureRandom.getInstance("SHA1PRNG")
		val salt = ByteArray(256)
		sr.nextBytes(salt)
		return salt
	}
}
