/*
 * Shows the images passed in the images extra as swipeable pages, opening on the one at index pos.
 */
package cn.pritadex.app.activities;

import android.support.v4.view.ViewPager;

import cn.pritadex.app.R;
import cn.pritadex.app.adapters.ImageViewAdapter;
import cn.pritadex.app.bean.ImageUrl;
import cn.pritadex.app.views.HeadView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gesture_imageview)
public class ShowImageActivity extends BaseFragmentActivity {
	ImageViewAdapter viewAdapter;
	@Extra
	ImageUrl[] images;
	@Extra
	int pos;
	@ViewById
	HeadView headView;
	@ViewById
	ViewPager viewPager;

	@AfterViews
	void afterView() {
		headView.setTitle("查看大图");
		viewAdapter = new ImageViewAdapter(getSupportFragmentManager(),images);
		viewPager.setAdapter(viewAdapter);
		// This runs after setAdapter because the pager needs its pages before it can jump to pos.
		viewPager.setCurrentItem(pos);
	}

}
