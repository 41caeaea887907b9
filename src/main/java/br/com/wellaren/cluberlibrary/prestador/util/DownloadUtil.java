package br.com.wellaren.cluberlibrary.prestador.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rm.com.audiowave.AudioWaveView;

/**
 * Baixa um áudio do chat para o diretório dos áudios: execute(url, nomeDoArquivo).
 * O resultado é o caminho do arquivo, ou null se o download falhar; nesse caso a linha mostra
 * o quadro de erro, senão a onda e a duração do áudio. A linha só muda se a sua onda ainda tiver
 * como tag o nome deste arquivo (o ChatAdapter marca a linha com o áudio que ela mostra).
 */
public class DownloadUtil extends AsyncTask<String, Void, String> {

    private static final String TAG = DownloadUtil.class.getSimpleName();

    private final Context context;
    private final AudioWaveView audioWaveView;
    private final TextView textTempo;
    private final ImageButton btnPlay;
    private final LinearLayout frmErro;
    private String nomeArquivo;

    public DownloadUtil(Context context, AudioWaveView audioWaveView, TextView textTempo, ImageButton btnPlay, LinearLayout frmErro) {
        this.context = context.getApplicationContext();
        this.audioWaveView = audioWaveView;
        this.textTempo = textTempo;
        this.btnPlay = btnPlay;
        this.frmErro = frmErro;
    }

    @Override
    protected String doInBackground(String... params) {
        nomeArquivo = params[1];
        File file = new File(AudioUtil.getDirectoryAudio(context) + params[1]);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.e(TAG, "doInBackground: " + e.getMessage());
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // A linha foi reaproveitada para outra mensagem enquanto o download corria.
        if (!nomeArquivo.equals(audioWaveView.getTag()))
            return;
        frmErro.setVisibility(path == null ? View.VISIBLE : View.GONE);
        btnPlay.setVisibility(path == null ? View.GONE : View.VISIBLE);
        if (path != null) {
            try {
                audioWaveView.setRawData(AudioUtil.getBytesFromFile(path));
            } catch (IOException e) {
                LogUtil.e(TAG, "onPostExecute: " + e.getMessage());
            }
            AudioUtil.setTotalTimeFromFile(context, textTempo, path);
        }
    }
}
