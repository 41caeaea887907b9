/*
 * Builds a GET URL to ConfigMapsApi/StaticMap for the map image of one service request. The query
 * carries the stored user id, the request id and the requested size in pixels.
 */
package br.com.wellaren.cluberlibrary.prestador.location;

import android.content.Context;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

/**
 * Endereco da imagem do mapa de uma solicitacao (rota, origem e destinos), desenhada pelo
 * servidor no tamanho pedido, em pixels.
 */
public class StaticMapUrl {

    public static String getStaticMap(Context context, SolicitacaoPrestador objSolicitacaoPrestador, int width, int height) {
        // Falls back to 0 when no user id is stored.
        long usuarioId = SharedPreferencesUtil.getAppSharedPreferences(context.getApplicationContext()).getLong("USUARIO_ID", 0);

        // All values are numbers, so they are appended without encoding. For example, 600 by 300
        // ends the URL with "&largura=600&altura=300".
        return AppConfig.Defaults.getServerUrlWebservices() + "ConfigMapsApi/StaticMap"
                + "?tipoEntidadeID=2"
                + "&usuarioID=" + usuarioId
                + "&solicitacaoID=" + objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID()
                + "&largura=" + width
                + "&altura=" + height;
    }
}
