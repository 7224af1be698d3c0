/*
 * Binds a list of ImageUrl to grid cells. getView inflates a cell only when no recycled view is
 * offered, and loads each item's URL into the cell's image through ImageUtil.loadImg.
 */
package cn.pritadex.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.pritadex.app.R;
import cn.pritadex.app.bean.ImageUrl;
import cn.pritadex.app.utils.ImageUtil;

import java.util.List;

/**
 * The pictures of a meal, one image a cell.
 */
public class MealPictureAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ImageUrl> imgs;
    private Context mContext;

    public MealPictureAdapter(Context context, List<ImageUrl> imgs) {
        mInflater = LayoutInflater.from(context);
        this.imgs = imgs;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid.
        return imgs == null ? 0 : imgs.size();
    }

    @Override
    public ImageUrl getItem(int pos) {
        return imgs.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the item id.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_published_btn_indicator, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
        // The image is loaded on every bind, so a recycled cell switches to the picture for its
        // new position.
        ImageUtil.loadImg(mContext, getItem(position).getUrl(), image);
        return convertView;
    }
}
