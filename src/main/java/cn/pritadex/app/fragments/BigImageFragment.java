/*
 * Shows one image at full size in a gesture view, with its description text below. Both come from
 * the ImageUrl passed as a fragment argument.
 */
package cn.pritadex.app.fragments;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.bean.ImageUrl;
import cn.pritadex.app.utils.ImageUtil;

import com.polites.android.GestureImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_big_imageview)
public class BigImageFragment extends Fragment {

    @FragmentArg
    ImageUrl picUrl;

    @ViewById
    GestureImageView gestureImageView;

    @ViewById
    TextView tvDisc;


    @AfterViews
    void initBigImageFragment() {
        // picUrl must be set, because both lines read it without a null check. An empty
        // description is shown as empty text.
        ImageUtil.loadImg(getActivity(), picUrl.getUrl(), gestureImageView);
        tvDisc.setText(picUrl.getDisc());
    }
}
