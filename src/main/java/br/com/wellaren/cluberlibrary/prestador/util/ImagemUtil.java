/*
 * Prepares picked images for upload. carregar decodes an image from a content Uri in two passes:
 * the first reads only its size, and the second decodes it scaled down. toBase64 then encodes a
 * Bitmap as JPEG in Base64. Each pass opens a new stream through decodificar, because the stream
 * BitmapFactory has read cannot be rewound.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Imagens escolhidas pelo prestador (foto do perfil, documentos) para enviar à web API.
 */
public class ImagemUtil {

    /** Maior lado, em pixels, da imagem enviada. */
    private static final int LADO_MAXIMO = 1024;

    /** Lê a imagem do Uri reduzida (por potência de 2) até o maior lado caber em LADO_MAXIMO. */
    public static Bitmap carregar(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // allocated, so the null return here is expected.
        decodificar(context, uri, options);

        options.inSampleSize = 1;
        // Example: at 4000×3000, 4000/1 and 4000/2 exceed 1024 but 4000/4 = 1000 does not, so
        // inSampleSize is 4 and the bitmap is about 1000×750; if the size couldn't be read, both
        // are -1 and the sample size stays 1.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > LADO_MAXIMO) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;

        Bitmap bitmap = decodificar(context, uri, options);
        // Data that is not a decodable image gives null; it is turned into IOException so callers
        // handle a single failure type.
        if (bitmap == null)
            throw new IOException("Imagem inválida: " + uri);
        return bitmap;
    }

    /** A imagem em JPEG, em Base64 (o formato dos arquivos enviados à web API). */
    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80 has no alpha channel, so any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static Bitmap decodificar(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        // openInputStream may return null for some providers; other failures already come as
        // IOException subclasses such as FileNotFoundException.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null)
            throw new IOException("Imagem não encontrada: " + uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
