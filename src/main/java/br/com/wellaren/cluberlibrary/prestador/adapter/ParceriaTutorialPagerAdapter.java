/*
 * Feeds a swipeable tutorial of four pages. Each page is a ParceriaTutorialPageFragment built from
 * the string resource in textIds at that page's position.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.fragment.ParceriaTutorialPageFragment;

public class ParceriaTutorialPagerAdapter extends FragmentPagerAdapter {

    /**
     * One text per page, in display order; getItem indexes this array by page position.
     */
    private int[] textIds = {
            R.string.parceria_tutorial_page_1,
            R.string.parceria_tutorial_page_2,
            R.string.parceria_tutorial_page_3,
            R.string.parceria_tutorial_page_4,
    };

    /**
     * Must stay equal to textIds.length. Any page beyond the array's end would get a null fragment
     * from getItem.
     */
    private static final int FRAGMENT_COUNT = 4;

    public ParceriaTutorialPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;

        // This bounds check guards the array index; a position at or past the array length gives
        // null.
        if (position < textIds.length) {
            f = ParceriaTutorialPageFragment.newInstance(textIds[position]);
        }

        return f;
    }

    @Override
    public int getCount() {
        return FRAGMENT_COUNT;
    }

}
