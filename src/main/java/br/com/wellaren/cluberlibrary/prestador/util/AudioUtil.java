/*
 * Manages chat audio files in an "audio" folder under the app's private files directory, where
 * each name starts with the request ID and an underscore. Callers build paths from
 * getDirectoryAudio, delete files by request or all at once, read a file whole as bytes or Base64,
 * and show its duration as minutes and seconds. Failures are logged and turned into null or an
 * unchanged TextView, except in getBytesFromFile, which throws IOException.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Base64;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Áudios do chat: ficam em files/audio/, com o nome começando pelo ID da solicitação
 * ("{solicitacaoID}_...").
 */
public class AudioUtil {

    private static final String TAG = AudioUtil.class.getSimpleName();

    /** Diretório dos áudios, terminado com o separador. */
    public static String getDirectoryAudio(Context context) {
        // mkdirs runs on every call so the folder exists before a path is built from it; its
        // result is ignored, so an existing folder is fine.
        File dir = new File(context.getFilesDir(), "audio");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static void DeleteAudioBySolicitacaoID(long solicitacaoID, Context context) {
        File[] files = new File(getDirectoryAudio(context)).listFiles();
        if (files != null) {
            for (File file : files) {
                // The underscore keeps ID 12 from matching the files of ID 123, because "123_x"
                // does not start with "12_".
                if (file.getName().startsWith(solicitacaoID + "_")) {
                    file.delete();
                }
            }
        }
    }

    public static void DeleteAllAudio(Context context) {
        // Removes every entry in the folder, not only those with the ID prefix; if listFiles
        // returns null, nothing is deleted.
        File[] files = new File(getDirectoryAudio(context)).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static byte[] getBytesFromFile(String path) throws IOException {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream fis = new FileInputStream(file);
        try {
            int lidos = 0;
            // One read may return fewer bytes than asked, so reading loops until the array is full
            // or the stream ends.
            while (lidos < bytes.length) {
                int n = fis.read(bytes, lidos, bytes.length - lidos);
                if (n < 0) {
                    break;
                }
                lidos += n;
            }
        } finally {
            fis.close();
        }
        return bytes;
    }

    /** O arquivo em Base64, ou null se não puder ser lido. */
    public static String getBase64StringFromFile(String path) {
        try {
            return Base64.encodeToString(getBytesFromFile(path), Base64.NO_WRAP);
        } catch (IOException e) {
            LogUtil.e(TAG, "getBase64StringFromFile: " + e.getMessage());
            return null;
        }
    }

    /** Escreve a duração do áudio ("mm:ss") no TextView. */
    public static void setTotalTimeFromFile(Context context, TextView textView, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duracao = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is in milliseconds: 125400 becomes 125 s and is shown as "02:05";
            // missing metadata counts as 0 and shows "00:00".
            long segundos = duracao == null ? 0 : Long.parseLong(duracao) / 1000;
            // Locale.ENGLISH keeps ASCII digits whatever the device locale is.
            textView.setText(String.format(Locale.ENGLISH, "%02d:%02d", segundos / 60, segundos % 60));
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "setTotalTimeFromFile: " + e.getMessage());
        } finally {
            try {
                // release runs even after a failure so the retriever's resources are freed; an
                // error in release is only logged.
                retriever.release();
            } catch (Exception e) {
                LogUtil.e(TAG, "setTotalTimeFromFile: " + e.getMessage());
            }
        }
    }
}
