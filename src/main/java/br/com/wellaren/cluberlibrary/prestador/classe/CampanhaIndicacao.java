/*
 * Decodes referral campaigns from a JSON array with Gson. It also builds a list for display that
 * mixes section objects from GenericObject.createSection with the campaigns. The rules text
 * appends the end date when there is one, and the provider's code can be set after loading through
 * setCodigo.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.content.res.Resources;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericObject;

/**
 * A referral campaign. PARA_TipoEntidadeID is who may be referred: 1 passengers, 2 providers.
 * Codigo is the provider's code in it, empty until generated.
 */
public class CampanhaIndicacao implements Serializable {

    private long CampanhaIndicacaoID;
    private long PARA_TipoEntidadeID;
    private String Descricao;
    private Date DataHoraFim;
    private String Codigo;

    public static List<CampanhaIndicacao> decodeJsonList(String json) {
        // Each call builds a new Gson with a date pattern that carries no zone. The anonymous
        // TypeToken keeps the element type, so the items come back as CampanhaIndicacao rather
        // than maps.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
                .fromJson(json, new TypeToken<ArrayList<CampanhaIndicacao>>() {}.getType());
    }

    /**
     * The campaigns under one section per kind of referral (passengers, providers, others), each
     * section before its campaigns, in the order the kinds first appear.
     */
    public static List<Object> addSectionsToList(Resources res, List<CampanhaIndicacao> list) {
        // The first pass collects each kind once, in order of first appearance; the long is boxed,
        // so contains matches by value. Kinds 2, 1, 2 give [2, 1].
        List<Long> tipos = new ArrayList<>();
        for (CampanhaIndicacao objCampanhaIndicacao : list) {
            if (!tipos.contains(objCampanhaIndicacao.PARA_TipoEntidadeID))
                tipos.add(objCampanhaIndicacao.PARA_TipoEntidadeID);
        }

        List<Object> items = new ArrayList<>();
        for (Long tipo : tipos) {
            // Any kind other than 1 or 2, such as 0 or 3, gets the "others" heading, so two
            // unknown kinds produce two headings with the same text.
            int section = tipo == 1L ? R.string.campanha_indicacao_section_clientes
                    : tipo == 2L ? R.string.campanha_indicacao_section_prestadores
                    : R.string.campanha_indicacao_section_outras;
            items.add(GenericObject.createSection(res.getString(section)));
            // For each kind, a second pass keeps the input order, and the Long unboxes for ==, so
            // the comparison is by value. Kinds 2, 1, 2 yield the providers section, the first and
            // third campaigns, then the passengers section and the second campaign.
            for (CampanhaIndicacao objCampanhaIndicacao : list) {
                if (objCampanhaIndicacao.PARA_TipoEntidadeID == tipo)
                    items.add(objCampanhaIndicacao);
            }
        }
        return items;
    }

    /** The campaign's rules, followed by its end date when it has one. */
    public String getMsgRegras(Resources res) {
        // A null description becomes empty, so the format string never receives "null".
        String descricao = Descricao == null ? "" : Descricao;
        if (DataHoraFim == null)
            return descricao;
        // The end date is formatted as day, month and four-digit year in the device's default
        // locale and time zone.
        return res.getString(R.string.campanha_indicacao_msg_regras, descricao, new SimpleDateFormat("dd/MM/yyyy").format(DataHoraFim));
    }

    public long getCampanhaIndicacaoID() {
        return CampanhaIndicacaoID;
    }

    public long getPARA_TipoEntidadeID() {
        return PARA_TipoEntidadeID;
    }

    public String getCodigo() {
        return Codigo;
    }

    public void setCodigo(String codigo) {
        Codigo = codigo;
    }
}
