package ru.torreza.blackgroup.greeenway.core.security

import android.content.Context
import android.util.Base64
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import javax.inject.Singleton

/**
 * AES-GCM шифрование локальных данных (токены, кэш профиля). Ключ создаётся один раз и хранится
 * в noBackupFilesDir, так что в резервные копии не попадает.
 */
@Singleton
class CryptoManager @Inject constructor(@ApplicationContext private val context: Context) {

    private val key by lazy {
        val file = File(context.noBackupFilesDir, KEY_FILE)
        val bytes = if (file.length() == KEY_BYTES.toLong()) file.readBytes()
        else ByteArray(KEY_BYTES).also { SecureRandom().nextBytes(it); file.writeBytes(it) }
        SecretKeySpec(bytes, "AES")
    }

    /** Null шифруется как пустая строка. Результат: base64(iv + шифртекст). */
    fun encrypt(plain: String?): String {
        val iv = ByteArray(IV_BYTES).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        val sealed = cipher.doFinal(plain.orEmpty().toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(iv + sealed, Base64.NO_WRAP)
    }

    /** Null, если данные повреждены или зашифрованы другим ключом. */
    fun decrypt(cipherText: String): String? = runCatching {
        val raw = Base64.decode(cipherText, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, raw, 0, IV_BYTES))
        String(cipher.doFinal(raw, IV_BYTES, raw.size - IV_BYTES), Charsets.UTF_8)
    }.getOrNull()

    private companion object {
        const val KEY_FILE = "greenway.key"
        const val KEY_BYTES = 32
        const val IV_BYTES = 12
        const val TAG_BITS = 128
        const val TRANSFORMATION = "AES/GCM/NoPadding"
    }
}
