/*
 * Supplies a ViewPager with pages from a list of HomePagerFragment held by the caller. As a
 * FragmentStatePagerAdapter, it may destroy off-screen pages and keep only their saved state.
 */
package cn.pritadex.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.pritadex.app.fragments.HomePagerFragment;

import java.util.List;

public class HomePagerAdapter extends FragmentStatePagerAdapter {
    private List<HomePagerFragment> fragments;

    public HomePagerAdapter(FragmentManager fm, List<HomePagerFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * Swapping the list alone doesn't refresh the pager; the pager sees the new pages only after
     * notifyDataSetChanged.
     */
    public void setFragments(List<HomePagerFragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return fragments == null ? 0 : fragments.size();
    }
}
