/*
 * Encrypts and decrypts strings with AES in CBC mode. Each output is a fresh random IV followed by
 * the ciphertext, packed as one Base64 string. encrypt and decrypt share one key, so values
 * round-trip locally; serverEncrypt uses a separate key and has no matching decrypt here. Failures
 * come out as unchecked exceptions.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifra dos dados sensíveis (cartão, documento, dados guardados pelo AppUtil.Payload).
 * Algoritmo: AES/CBC/PKCS5Padding, chave de 128 bits = os bytes UTF-8 das constantes abaixo,
 * IV aleatório de 16 bytes. Saída: Base64 (sem quebras de linha) de IV + texto cifrado.
 * encrypt/decrypt usam CHAVE_APP; serverEncrypt usa CHAVE_SERVIDOR (só a web API decifra).
 */
public class CryptoSecurity {

    private static final String ALGORITMO = "AES/CBC/PKCS5Padding";
    /**
     * The key is this string's UTF-8 bytes, so it must stay 16, 24 or 32 bytes long for AES, or
     * cipher.init fails; changing it makes data already stored undecryptable.
     */
    private static final String CHAVE_APP = "prestador-app-01";
    private static final String CHAVE_SERVIDOR = "prestador-srv-01";
    /**
     * 16 bytes is the AES block size, which is the IV length CBC needs.
     */
    private static final int TAMANHO_IV = 16;

    public static String encrypt(String data) {
        return cifrar(data, CHAVE_APP);
    }

    public static String decrypt(String data) {
        try {
            // The first 16 bytes are the IV and the rest is the ciphertext; a 5-byte text pads to
            // one block, so its valid input decodes to 32 bytes.
            byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(ALGORITMO);
            cipher.init(Cipher.DECRYPT_MODE, chave(CHAVE_APP), new IvParameterSpec(bytes, 0, TAMANHO_IV));
            // A wrong key or a corrupted ciphertext fails the padding check in doFinal and ends as
            // the IllegalArgumentException below.
            return new String(cipher.doFinal(bytes, TAMANHO_IV, bytes.length - TAMANHO_IV), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Dado cifrado inválido", e);
        }
    }

    public static String serverEncrypt(String data) {
        return cifrar(data, CHAVE_SERVIDOR);
    }

    private static String cifrar(String data, String chave) {
        try {
            byte[] iv = new byte[TAMANHO_IV];
            // A new IV on every call makes the same text encrypt differently each time, so two
            // outputs can't be compared for equality.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(ALGORITMO);
            cipher.init(Cipher.ENCRYPT_MODE, chave(chave), new IvParameterSpec(iv));
            byte[] cifrado = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            byte[] saida = new byte[TAMANHO_IV + cifrado.length];
            System.arraycopy(iv, 0, saida, 0, TAMANHO_IV);
            System.arraycopy(cifrado, 0, saida, TAMANHO_IV, cifrado.length);
            return Base64.encodeToString(saida, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Reached only if the platform lacks the algorithm or rejects the key, so it is not
            // treated as bad input.
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec chave(String chave) {
        return new SecretKeySpec(chave.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
