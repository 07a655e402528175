/**
 * Stand-in for support-v13's FragmentStatePagerAdapter: the FragmentPagerAdapter stand-in, except
 * that every page is rebuilt after notifyDataSetChanged. No page state is saved.
 */
package android.support.v13.app;

import android.app.FragmentManager;

public abstract class FragmentStatePagerAdapter extends FragmentPagerAdapter {

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
