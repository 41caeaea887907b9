/*
 * Converts text to gzip-compressed Base64 and back, using UTF-8 both ways, so
 * decompress(compressToBase64String(s)) gives back s.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    /** Texto comprimido com gzip, em Base64. */
    public static String compressToBase64String(String data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data.getBytes(StandardCharsets.UTF_8));
        // close writes the remaining compressed data and the gzip trailer, so it must run before
        // toByteArray or the output is cut off.
        gzip.close();
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /** O inverso de compressToBase64String. */
    public static String decompress(String base64) throws IOException {
        // A missing gzip header makes this constructor throw IOException, and malformed Base64
        // makes Base64.decode throw IllegalArgumentException.
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(base64, Base64.NO_WRAP)));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = gzip.read(buffer)) != -1) {
            bos.write(buffer, 0, n);
        }
        gzip.close();
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
