/*
 * Shows a mixed list of referral campaign entries and section headers held as plain Objects.
 * getItemViewType classifies each entry: a CampanhaIndicacao is an item, and anything else is a
 * header that must be a GenericObject. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder back and delegates to its own bindViewHolder. A campaign row
 * shows its rules message and code. When there is no code yet, it hides the code area and offers a
 * generate button. Clicks on the generate and share buttons go to the adapter's click listener
 * with the row position, and the two buttons are told apart by the clicked view.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.CampanhaIndicacao;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericObject;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import java.util.List;

public class CampanhaIndicacaoAdapter extends GenericAdapter<Object, GenericViewHolder> {
    private static final String TAG = "CampanhaIndicacaoAdapter";

    /**
     * View type ids returned by getItemViewType and checked in both create and bind.
     */
    private static final int ITEM_TYPE_ITEM     = 0,
                             ITEM_TYPE_SECTION  = 1;


    public CampanhaIndicacaoAdapter(Context context, List<Object> objects) {
        super(context, objects);
    }

    public CampanhaIndicacaoAdapter(Context context, List<Object> objects, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, objects, onClickListener, onLongClickListener);
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than ITEM_TYPE_ITEM gets the section layout, matching getItemViewType,
        // which only ever returns these two values.
        if (viewType == ITEM_TYPE_ITEM) {
            View view = mLayoutInflater.inflate(R.layout.item_campanha_indicacao, parent, false);
            return  new ViewHolder(view);
        } else  {
            View view = mLayoutInflater.inflate(R.layout.item_section, parent, false);
            return new SectionViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        // Re-derives the type from the entry, so the cast matches the holder kind created for that
        // type.
        if (getItemViewType(position) == ITEM_TYPE_ITEM) {
            ((ViewHolder)holder).bindViewHolder(position);
        } else {
            ((SectionViewHolder)holder).bindViewHolder(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, the list [header GenericObject, CampanhaIndicacao] gives types 1 then 0.
        if (mList.get(position) instanceof CampanhaIndicacao) {
            return ITEM_TYPE_ITEM;
        }
        return ITEM_TYPE_SECTION;
    }

    public class ViewHolder extends GenericViewHolder {

        private ViewGroup layoutCodigo;
        private TextView textMsg;
        private TextView textCodigo;
        private Button btnGerar;
        private ImageButton btnShare;

        public ViewHolder(View itemView) {
            super(itemView);

            layoutCodigo = itemView.findViewById(R.id.item_campanha_indicacao_layout_codigo);
            textMsg = itemView.findViewById(R.id.item_campanha_indicacao_text_regras);
            textCodigo = itemView.findViewById(R.id.item_campanha_indicacao_text_codigo);
            btnGerar = itemView.findViewById(R.id.item_campanha_indicacao_btn_gerar);
            btnShare = itemView.findViewById(R.id.item_campanha_indicacao_btn_share);

            // Both buttons share one listener, so the receiver tells them apart by the view's id.
            btnGerar.setOnClickListener(this);
            btnShare.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
           CampanhaIndicacaoAdapter.this.onClick(v, getAdapterPosition());
        }

        private void bindViewHolder(int position) {
            CampanhaIndicacao indicacao = (CampanhaIndicacao)mList.get(position);

            textMsg.setText(indicacao.getMsgRegras(mContext.getResources()));
            textCodigo.setText(indicacao.getCodigo());

            // A null or empty code hides the code area and shows generate; once a code exists,
            // generate is hidden and the code area, with its share button, is shown.
            if (TextUtils.isEmpty(indicacao.getCodigo())) {
                layoutCodigo.setVisibility(View.GONE);
                btnGerar.setVisibility(View.VISIBLE);
            } else {
                layoutCodigo.setVisibility(View.VISIBLE);
                btnGerar.setVisibility(View.GONE);
            }
        }
    }

    public class SectionViewHolder extends GenericViewHolder {

        private TextView viewSection;

        public SectionViewHolder(View itemView) {
            super(itemView);
            viewSection = itemView.findViewById(R.id.item_section);

            // Clears any click listener on the header's root view, so taps on a header are not
            // forwarded to the adapter's click callback.
            itemView.setOnClickListener(null);
        }

        private void bindViewHolder(int position) {
            // A non-campaign entry that is not a GenericObject fails here with a
            // ClassCastException.
            GenericObject object = (GenericObject)mList.get(position);
            viewSection.setText(object.getText());
        }
    }

}
