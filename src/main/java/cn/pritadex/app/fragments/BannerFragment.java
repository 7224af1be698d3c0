/*
 * Shows one banner image, chosen by position from an image list passed as fragment arguments, and
 * sizes it to the screen width. A tap opens a full image viewer with the whole list and the
 * current position.
 */
package cn.pritadex.app.fragments;

import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.pritadex.app.R;
import cn.pritadex.app.activities.ShowImageActivity_;
import cn.pritadex.app.bean.ImageUrl;
import cn.pritadex.app.utils.DeviceUtil;
import cn.pritadex.app.utils.ImageUtil;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_banner)
public class BannerFragment extends Fragment {

    @FragmentArg
    ArrayList<ImageUrl> images;

    @FragmentArg
    int position;

    @ViewById
    ImageView bannerImage;


    @AfterViews
    void initBannerFragment() {
        // 显示广告图片
        if (images != null && position < images.size()) {
            // Height is the width divided by 1.6 and truncated, so a 1080-pixel-wide screen gives
            // a 1080 by 675 banner.
            int defaultWidth = DeviceUtil.getScreenWidth();
            int defaultHeight = (int) (defaultWidth / 1.6);
            // The cast needs bannerImage's parent in the layout to be a RelativeLayout.
            RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) bannerImage
                    .getLayoutParams();
            ps.height = defaultHeight;
            ps.width = defaultWidth;
            bannerImage.setLayoutParams(ps);
            ImageUtil.loadImg(getActivity(), images.get(position).getUrl(), bannerImage);
        }
    }

    @Click
    void bannerImage()
    {
        // The click handler checks only that the list is non-empty, not the position, so the
        // viewer gets whatever position this fragment was given.
        if (images != null && !images.isEmpty())
        {
            // The whole list goes to the viewer, not only this image, so it can open at pos and
            // page through the rest.
            ImageUrl[] imgs = new ImageUrl[images.size()];
            ShowImageActivity_.intent(this).extra("images", images.toArray(imgs)).extra("pos", position).start();
        }
    }
}
