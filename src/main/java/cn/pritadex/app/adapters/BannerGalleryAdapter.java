/*
 * Feeds a fragment pager from a replaceable list of ImageUrl objects, building one BannerFragment_
 * per page that gets the whole list plus its own index. updateBannerListBeans swaps the list, and
 * because every page reports POSITION_NONE, the pager discards and rebuilds all pages.
 */
package cn.pritadex.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import cn.pritadex.app.bean.ImageUrl;
import cn.pritadex.app.fragments.BannerFragment_;

import java.util.ArrayList;

public class BannerGalleryAdapter extends FragmentStatePagerAdapter{
	private ArrayList<ImageUrl> urls;

	public void updateBannerListBeans(ArrayList<ImageUrl> urls){
		this.urls = urls;
		notifyDataSetChanged();
	}		

    public BannerGalleryAdapter(FragmentManager fm) {

        super(fm);

    }

    @Override

    public Fragment getItem(int position) {

        return BannerFragment_.builder().images(urls).position(position).build();

    }

    @Override

    public int getCount() {

        return urls == null? 0 : urls.size();

    }
    
    @Override
    public int getItemPosition(Object object) {
    	return PagerAdapter.POSITION_NONE;
    }

}
