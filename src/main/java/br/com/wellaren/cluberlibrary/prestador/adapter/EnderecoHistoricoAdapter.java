/*
 * Reuses EnderecoAdapter as it is and changes only the row icon, which EnderecoAdapter applies
 * when it creates each holder.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.location.Places;

import java.util.List;

/**
 * Addresses used before, shown while the address field is still empty: the rows of EnderecoAdapter
 * with a history icon.
 */
public class EnderecoHistoricoAdapter extends EnderecoAdapter {

    public EnderecoHistoricoAdapter(Context context, List<Places> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, list, onClickListener, onLongClickListener);
    }

    @Override
    protected int getIconeRes() {
        // Read by EnderecoAdapter.onCreateViewHolder once per new holder, so every row of this
        // list gets this icon.
        return R.drawable.ic_endereco_historico;
    }
}
