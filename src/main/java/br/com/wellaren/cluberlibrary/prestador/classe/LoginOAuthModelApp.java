/*
 * Holds the identity returned by a social sign-in. It is read from JSON and passed to the sign-up
 * screen under EXTRA_KEY.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

/** The data of a Facebook/Google login unknown to the web API, to pre-fill the sign-up (CadastroActivity). */
public class LoginOAuthModelApp implements Serializable {

    public static final String EXTRA_KEY = LoginOAuthModelApp.class.getName();

    private String FacebookID;
    private String GoogleID;
    private String Email;
    private String Nome;

    public String getFacebookID() {
        return FacebookID;
    }

    public String getGoogleID() {
        return GoogleID;
    }

    public String getEmail() {
        return Email;
    }

    public String getNome() {
        return Nome;
    }
}
