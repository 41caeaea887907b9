/*
 * One tutorial page: newInstance stores a string resource id in the arguments, and onCreateView
 * inflates the page layout and puts that resource's text in its TextView.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import br.com.wellaren.cluberlibrary.prestador.R;

/**
 * One page of the partnership tutorial: the text of the string resource it was created with.
 */
public class ParceriaTutorialPageFragment extends Fragment {

    private static final String ARG_TEXT_ID = "ARG_TEXT_ID";

    public static ParceriaTutorialPageFragment newInstance(@StringRes int textId) {
        ParceriaTutorialPageFragment fragment = new ParceriaTutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TEXT_ID, textId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parceria_tutorial_page, container, false);

        // requireArguments throws if the fragment was created without newInstance, and a missing
        // key reads as 0, which is not a valid resource.
        TextView textView = view.findViewById(R.id.parceria_tutorial_page_text);
        // getText keeps the styling (bold, line breaks) written in the string resource.
        textView.setText(getText(requireArguments().getInt(ARG_TEXT_ID)));

        return view;
    }
}
