/*
 * Tracks a provider's sign-up progress with five flags and moves the app from one step's screen to
 * the next. nextStep marks the step just finished, then picks the next screen from the updated
 * flags, so its two chains must keep the same order. When every step is done it hands over to
 * Prestador.login.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

import br.com.wellaren.cluberlibrary.prestador.ui.CadastroEnderecoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.CadastroFotoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.ContaBancariaActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.DocumentoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.VeiculoActivity;

/**
 * The web API's login answer ("LoginPrestador"): the provider and which sign-up steps it has
 * done. The steps go in the order of LoginActivity.continuarCadastro: photo, address, vehicle,
 * documents, bank account.
 */
public class LoginPrestador implements Serializable {

    public static final String EXTRA_KEY = LoginPrestador.class.getName();

    private Prestador objPrestador;
    private boolean TemFoto;
    private boolean TemEndereco;
    private boolean TemVeiculo;
    private boolean TemDocumento;
    private boolean TemConta;

    /**
     * Called by the screen of the current step (the first one not done) when it is saved or
     * skipped: marks that step done, then opens the next step not done, with EXTRA_FLAG_CADASTRO
     * and this object, closing the calling screen, or logs in (Prestador.login) when none is left.
     */
    public void nextStep(Activity activity) {
        // Marks only the first flag still unset. Example: TemFoto true and TemEndereco false marks
        // TemEndereco. With all five already set, the last branch sets TemConta again, which
        // changes nothing.
        if (!TemFoto)
            TemFoto = true;
        else if (!TemEndereco)
            TemEndereco = true;
        else if (!TemVeiculo)
            TemVeiculo = true;
        else if (!TemDocumento)
            TemDocumento = true;
        else
            TemConta = true;

        // Chosen after the marking above, so it is the step after the one just finished.
        // Continuing the example, TemVeiculo false gives VeiculoActivity.
        Class<?> proximaTela = null;
        if (!TemEndereco)
            proximaTela = CadastroEnderecoActivity.class;
        else if (!TemVeiculo)
            proximaTela = VeiculoActivity.class;
        else if (!TemDocumento)
            proximaTela = DocumentoActivity.class;
        else if (!TemConta)
            proximaTela = ContaBancariaActivity.class;

        if (proximaTela == null) {
            objPrestador.login(activity);
        } else {
            // This object travels as a Serializable extra, so the next screen receives the flags
            // as just updated.
            Intent it = new Intent(activity, proximaTela);
            it.putExtra("EXTRA_FLAG_CADASTRO", true);
            it.putExtra(EXTRA_KEY, this);
            activity.startActivity(it);
            // Finishing keeps the completed step's screen off the back stack.
            activity.finish();
        }
    }

    public Prestador getPrestador() {
        return objPrestador;
    }

    public boolean isTemFoto() {
        return TemFoto;
    }

    public boolean isTemEndereco() {
        return TemEndereco;
    }

    public boolean isTemVeiculo() {
        return TemVeiculo;
    }

    public boolean isTemDocumento() {
        return TemDocumento;
    }

    public boolean isTemConta() {
        return TemConta;
    }
}
