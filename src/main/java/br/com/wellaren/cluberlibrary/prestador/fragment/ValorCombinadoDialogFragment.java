/*
 * Shows a numeric field with two decimal places, pre-filled with the value given to newInstance.
 * After the dialog is shown, the positive button is rewired so an invalid entry sets an error and
 * leaves the dialog open. A valid entry goes to the host activity through the listener captured in
 * onAttach, and then the dialog dismisses. Cancel closes it without calling the listener.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.view.NumericEditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Asks for the value agreed with the passenger on a street ride; the host activity receives it
 * through ValorCombinadoDialogListener.
 */
public class ValorCombinadoDialogFragment extends AppCompatDialogFragment {

    private static final String ARG_VALOR = "ARG_VALOR";

    /**
     * Assigned in onAttach from the host context; attaching to a host that does not implement the
     * interface throws.
     */
    private ValorCombinadoDialogListener mListener;

    private TextInputLayout textInputValor;
    private NumericEditText editValor;

    public ValorCombinadoDialogFragment() {
        // Empty constructor required for DialogFragment
    }

    /**
     * The current value fills the field when it is above zero.
     */
    public static ValorCombinadoDialogFragment newInstance(double valor) {
        ValorCombinadoDialogFragment frag = new ValorCombinadoDialogFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_VALOR, valor);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_valor_combinado, null);

        textInputValor = view.findViewById(R.id.valor_combinado_textInput_valor);
        editValor = view.findViewById(R.id.valor_combinado_edit_valor);
        // Two decimal places, so a value such as 12.5 is handled as 12.50.
        editValor.setDecimalPlaces(2);

        double valor = requireArguments().getDouble(ARG_VALOR);
        // Zero or a negative value leaves the field empty instead of showing a number.
        if (valor > 0) {
            editValor.setNumericValue(valor);
        }

        final AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.valor_combinado_titulo)
                .setView(view)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancelar, null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Own listener so that the dialog stays open while the value is invalid.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        double valor = editValor.getNumericValue();

                        // NaN or a negative value is rejected with an error; 0 is accepted and
                        // passed to the listener.
                        if (Double.isNaN(valor) || valor < 0) {
                            textInputValor.setError(getString(R.string.msg_valor_combinado_vazio));
                        } else {
                            // The listener is called before dismissal, while the fragment is still
                            // attached to the host.
                            mListener.onDialogPositiveClick(valor);
                            dismiss();
                        }
                    }
                });
            }
        });

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mListener = (ValorCombinadoDialogListener) context;
        } catch (ClassCastException e) {
            // The new exception names the context in its message, so the crash shows which host is
            // missing the interface.
            throw new ClassCastException(context.toString() + " must implement ValorCombinadoDialogListener");
        }
    }

    /**
     * Must be implemented by the activity that shows this dialog; it receives only values that
     * passed the check in onClick.
     */
    public interface ValorCombinadoDialogListener {
        void onDialogPositiveClick(double valorCombinado);
    }
}
