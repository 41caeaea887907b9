/*
 * Builds the list of licence entries from three parallel string-array resources, pairing items by
 * index. Entries cannot change once made.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import br.com.wellaren.cluberlibrary.prestador.R;

/** A third-party library and its licence, shown by LicenseActivity. */
public class License {

    private final String Name;
    private final String Text;
    private final String Link;

    /**
     * Private, so entries come only from createList.
     */
    private License(String name, String text, String link) {
        Name = name;
        Text = text;
        Link = link;
    }

    /** One entry per item of the arrays license_nomes, license_textos and license_links. */
    public static List<License> createList(Resources res) {
        String[] nomes = res.getStringArray(R.array.license_nomes);
        String[] textos = res.getStringArray(R.array.license_textos);
        String[] links = res.getStringArray(R.array.license_links);

        List<License> lstLicense = new ArrayList<>();
        // The length comes from license_nomes alone. The other two arrays need at least as many
        // items, or the loop throws ArrayIndexOutOfBoundsException; extra items in them are
        // ignored. Example: 3 names, 3 texts and 2 links fails at index 2.
        for (int i = 0; i < nomes.length; i++) {
            lstLicense.add(new License(nomes[i], textos[i], links[i]));
        }
        return lstLicense;
    }

    public String getName() {
        return Name;
    }

    public String getText() {
        return Text;
    }

    public String getLink() {
        return Link;
    }
}
