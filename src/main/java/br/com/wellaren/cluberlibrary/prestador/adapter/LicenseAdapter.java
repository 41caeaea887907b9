/*
 * Lists licenses, each row showing a name and its text. ViewHolder forwards taps to the adapter's
 * onClick along with the holder's current position, so listener dispatch stays in GenericAdapter.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.License;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import java.util.List;

public class LicenseAdapter extends GenericAdapter<License, LicenseAdapter.ViewHolder> {

    private static final String TAG = "LicenseAdapter";

    public LicenseAdapter(Context con, List<License> list) {
        super(con, list);
    }

    /**
     * The listener-taking constructor is what makes row taps reach a caller, through
     * GenericAdapter's onClick.
     */
    public LicenseAdapter(Context con, List<License> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(con, list, onClickListener, onLongClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_license, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        License license = mList.get(position);

        holder.viewName.setText(license.getName());
        holder.viewText.setText(license.getText());
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView viewName;
        private TextView viewText;

        public ViewHolder(View itemView) {
            super(itemView);

            viewName = itemView.findViewById(R.id.item_license_name);
            viewText = itemView.findViewById(R.id.item_license_text);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition reflects the holder's position after inserts or removals rather
            // than the position it was bound at. It returns RecyclerView.NO_POSITION (-1) while an
            // update is pending, and that value is passed on unchanged.
            LicenseAdapter.this.onClick(v, getAdapterPosition());
        }
    }
}
