/*
 * Checks that CryptoSecurity.encrypt hides its input and gives a different output each time, yet
 * decrypt returns the exact text. It also checks that this round trip works on a gzip-compressed
 * Base64 string. Finally it checks that serverEncrypt output can be read by a plain JCE
 * AES/CBC/PKCS5Padding cipher that takes its IV from the first 16 decoded bytes.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoSecurityTest {

    @Test
    public void encryptedTextComesBackWithDecryptAndHidesThePlainText() throws Exception {
        // The text has non-ASCII letters, so the equality check at the end also fails if a
        // character encoding is lost between encrypt and decrypt.
        String texto = "4111 1111 1111 1111 - João Ção";
        String cifrado = CryptoSecurity.encrypt(texto);

        // The card digits must not survive into the ciphertext.
        assertFalse(cifrado.contains("4111"));
        // IV aleatório: a mesma entrada não dá a mesma saída
        assertNotEquals(cifrado, CryptoSecurity.encrypt(texto));
        assertEquals(texto, CryptoSecurity.decrypt(cifrado));

        // junto com o gzip, como o AppUtil.Payload guarda os dados
        String comprimido = GzipUtil.compressToBase64String(texto);
        // The order is compress, encrypt, decrypt, decompress, so decrypt must hand back the
        // Base64 string unchanged for decompress to rebuild the text.
        assertEquals(texto, GzipUtil.decompress(CryptoSecurity.decrypt(CryptoSecurity.encrypt(comprimido))));
    }

    @Test
    public void serverEncryptIsReadWithTheServerKey() throws Exception {
        // o que a web API faz: AES/CBC/PKCS5Padding, IV nos 16 primeiros bytes, chave do servidor
        byte[] bytes = java.util.Base64.getDecoder().decode(CryptoSecurity.serverEncrypt("12345"));
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE,
                new javax.crypto.spec.SecretKeySpec("prestador-srv-01".getBytes("UTF-8"), "AES"),
                new javax.crypto.spec.IvParameterSpec(bytes, 0, 16));
        // The cipher text is everything after the 16 IV bytes; doFinal strips the padding, and a
        // wrong key or IV makes it throw and errors the test.
        assertEquals("12345", new String(cipher.doFinal(bytes, 16, bytes.length - 16), "UTF-8"));
    }
}
