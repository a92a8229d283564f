/*
 * Supplies a five-page pager. getItem builds a new tab fragment for each position, and
 * getPageTitle looks up that page's title in string resources through the context given to the
 * constructor. getCount fixes the page count at 5, which sets the range of positions the pager
 * asks for.
 */
package com.lanbenia.mov;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Used only by getPageTitle to resolve the title strings.
     */
    private Context mContext;

    public SimpleFragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
    }

    /**
     * Return the Fragment that should be displayed for the given page number.
     */
    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 map to tabs 1 to 4, and any other position falls to the last branch;
        // for example, position 4 returns TabFragment5.
        if (position == 0) {
            return new TabFragment1();
        } else if (position == 1) {
            return new TabFragment2();
        } else if (position == 2) {
            return new TabFragment3();
        } else if (position == 3) {
            return new TabFragment4();
        } else {
            return new TabFragment5();
        }
    }

    /**
     * Return the total number of pages.
     */
    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getString(R.string.fragment_name_1);
            case 1:
                return mContext.getString(R.string.fragment_name_2);
            case 2:
                return mContext.getString(R.string.fragment_name_3);
            case 3:
                return mContext.getString(R.string.fragment_name_4);
            case 4:
                return mContext.getString(R.string.fragment_name_5);
        }
        // Any position outside 0 to 4 gets a null title.
        return null;
    }
}
