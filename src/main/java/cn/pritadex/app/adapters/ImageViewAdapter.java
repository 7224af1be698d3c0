/*
 * Pages through an array of ImageUrl objects, giving each page a BigImageFragment_ built for the
 * single URL at its index. updateListBeans swaps the array, and since every page reports
 * POSITION_NONE, the pager rebuilds all pages; a null array yields no pages.
 */
package cn.pritadex.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import cn.pritadex.app.bean.ImageUrl;
import cn.pritadex.app.fragments.BigImageFragment_;

public class ImageViewAdapter extends FragmentStatePagerAdapter{
	private ImageUrl[] urls;

	public void updateListBeans(ImageUrl[] urls){
		this.urls = urls;
		notifyDataSetChanged();
	}		

    public ImageViewAdapter(FragmentManager fm, ImageUrl[] urls) {

        super(fm);
        this.urls = urls;

    }

    @Override

    public Fragment getItem(int position) {

        return BigImageFragment_.builder().picUrl(urls[position]).build();

    }

    @Override

    public int getCount() {

        return urls == null? 0 : urls.length;

    }
    
    @Override
    public int getItemPosition(Object object) {
    	return PagerAdapter.POSITION_NONE;
    }

}
