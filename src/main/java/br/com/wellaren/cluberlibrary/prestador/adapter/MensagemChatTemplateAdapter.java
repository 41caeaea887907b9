/*
 * Shows a mixed list of chat message templates and button rows, stored as plain Objects.
 * getItemViewType picks the row kind from each element's runtime class: a MensagemChatTemplate
 * gives a template row, and anything else gives a centred button row. onCreateViewHolder and
 * onBindViewHolder both branch on that same type. The button binder casts to GenericObject, so
 * every element that is not a template must be one. addMensagem inserts new templates ahead of the
 * last element.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.MensagemChatTemplate;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericObject;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import java.util.List;

public class MensagemChatTemplateAdapter extends GenericAdapter<Object, GenericViewHolder> {

    /**
     * View-type ids returned by getItemViewType and checked again in onCreateViewHolder.
     */
    private static final int ITEM_TYPE_ITEM = 0;
    private static final int ITEM_TYPE_BUTTON = 1;
    private static final String TAG = "MensagemChatTemplateAdapter";

    public MensagemChatTemplateAdapter(Context con, List<Object> list) {
        super(con, list);
    }

    public MensagemChatTemplateAdapter(Context con, List<Object> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(con, list, onClickListener, onLongClickListener);
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_ITEM) {
            View view = mLayoutInflater.inflate(R.layout.item_mensagem_chat_template, parent, false);
            return new ViewHolder(view);
        }
        else {
            View view = mLayoutInflater.inflate(R.layout.item_button_center, parent, false);
            return new ButtonViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        // The holder was created for the same view type that getItemViewType reports for this
        // position, so each cast matches the holder class built in onCreateViewHolder.
        if (getItemViewType(position) == ITEM_TYPE_ITEM) {
            ((ViewHolder) holder).bindViewHolder(position);
        }
        else {
            ((ButtonViewHolder) holder).bindViewHolder(position);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object o = mList.get(position);
        // The element's runtime class is the only thing that selects the layout. Any non-template
        // object falls through to the button type.
        if (o instanceof MensagemChatTemplate) {
            return ITEM_TYPE_ITEM;
        }
        else {
            return ITEM_TYPE_BUTTON;
        }
    }

    /**
     * Inserts at size - 1, which is ahead of the current last element, so that element stays at
     * the end. Example: [T1, T2, B] has size 3, the position is 2, and the result is [T1, T2, new,
     * B]. With [B], the position is 0 and the result is [new, B].
     */
    public void addMensagem(MensagemChatTemplate obj) {
        int position = mList.size() - 1;
        // An empty list gives -1, so the position is clamped to 0 and the template becomes the
        // only element.
        if (position < 0) {
            position = 0;
        }

        addItem(position, obj);
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView viewMsg;

        public ViewHolder(View itemView) {
            super(itemView);

            viewMsg = itemView.findViewById(R.id.item_mensagem_chat_template_msg);
        }

        @Override
        public void onClick(View v) {
            MensagemChatTemplateAdapter.this.onClick(v, getAdapterPosition());
        }

        /**
         * Only template rows forward long clicks; button rows forward taps alone.
         */
        @Override
        public boolean onLongClick(View v) {
            return MensagemChatTemplateAdapter.this.onLongClick(v, getAdapterPosition());
        }

        private void bindViewHolder(int position) {
            // This cast depends on getItemViewType having classified this position as a template.
            MensagemChatTemplate template = (MensagemChatTemplate) mList.get(position);
            viewMsg.setText(template.getMensagem());
        }
    }

    public class ButtonViewHolder extends GenericViewHolder {

        private TextView viewButton;

        public ButtonViewHolder(View itemView) {
            super(itemView);

            viewButton = itemView.findViewById(R.id.item_button);
        }

        @Override
        public void onClick(View v) {
            MensagemChatTemplateAdapter.this.onClick(v, getAdapterPosition());
        }

        private void bindViewHolder(int position) {
            // The button's label comes from GenericObject.getText.
            GenericObject object = (GenericObject) mList.get(position);
            viewButton.setText(object.getText());
        }
    }
}
