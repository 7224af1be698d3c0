/*
 * Shows Meal entries as grid cells with title, a ￥-prefixed price, distance and a picture. getView
 * inflates or reuses a cell and bindMeal fills it, sizing the picture from screen size, status bar
 * height and density read from DeviceUtil before ImageUtil loads the image.
 */
package cn.pritadex.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.bean.Meal;
import cn.pritadex.app.utils.DeviceUtil;
import cn.pritadex.app.utils.ImageUtil;

import java.util.List;

public class HomeGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Meal> gridMeals;
	Context context;

	public List<Meal> getMeals() {
		return gridMeals;
	}

	public void setMeals(List<Meal> gridMeals) {
		this.gridMeals = gridMeals;
	}

	public HomeGridViewAdapter(Context context, List<Meal> gridmeals) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.gridMeals = gridmeals;
	}

	@Override
	public int getCount() {
		return gridMeals != null ? gridMeals.size() : 0;
	}

	@Override
	public Meal getItem(int pos) {
		// A null list or an out-of-range position gives null instead of throwing; getItemId uses
		// the same guard and falls back to 0.
		return gridMeals != null && pos >= 0 && pos < getCount() ? gridMeals
				.get(pos) : null;
	}

	@Override
	public long getItemId(int pos) {
		return gridMeals != null && pos >= 0 && pos < getCount() ? gridMeals
				.get(pos).getUniqueId() : 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_home_gridview,
					parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_subject);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvDistance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindMeal(pos, holder);
		return convertView;
	}

	/**
	 * Reads the meal straight from the list, so pos must already be valid here.
	 */
	private void bindMeal(int pos, ViewHolder holder) {
		Meal meal = gridMeals.get(pos);
		holder.tvTitle.setText(meal.getSubject());
		holder.tvPrice.setText("￥" + meal.getPrice());
		holder.tvDistance.setText(meal.getDistance() + "");
		int barHeight = DeviceUtil.getStatusBarHeight();
		float density = DeviceUtil.getDensity();
		int ws = DeviceUtil.getScreenWidth();
		int hs = DeviceUtil.getScreenHeight();
		int wi = 104;
		int hi = 598;
		// Each density band shrinks screen width and height by fixed offsets; a density from 3 up
		// to below 4 matches no band and takes the last branch. Example at density 2 with a
		// 1080x1920 screen and a 50 px bar: wi = 1080 - (int)(104/1.5) = 1011 and hi = (1920 - 50
		// - (int)(598/1.5 + 0.5)) / 2 = (1870 - 399) / 2 = 735.
		if (density >= 4) {
			wi = ws - (int) (wi / 0.75);
			hi = (hs - barHeight - (int) (hi / 0.75 + 0.5)) / 2;
		} else if (density >= 2 && density < 3) {
			wi = ws - (int) (wi / 1.5);
			hi = (hs - barHeight - (int) (hi / 1.5 + 0.5)) / 2;
		} else if (density >= 1.5 && density < 2) {
			wi = ws - 52;
			hi = (hs - barHeight - 299) / 2;
		} else if (density >= 1 && density < 1.5) {
			wi = ws - 34;
			hi = (hs - barHeight - 199) / 2;
		} else {
			wi = ws - wi;
			hi = (hs - barHeight - hi) / 2;
		}
		// 计算image高度
		int defaultHeight = (int) (wi / 1.6);
		// 计算image宽度
		int defaultWidth = wi;
		// The picture keeps a 1.6:1 ratio; in the example 1011/1.6 = 631 fits under 735 and stays,
		// otherwise height is clamped to hi and width recomputed as hi*1.6.
		if (defaultHeight > hi) {
			defaultHeight = hi;
			defaultWidth = (int) (hi * 1.6);
		}

		// The cast requires the ImageView's parent in item_home_gridview to be a RelativeLayout.
		RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
		ps.height = defaultHeight;
		ps.width = defaultWidth;
		holder.imageView.setLayoutParams(ps);
		ImageUtil.loadImg(context, meal.getSrc1(), holder.imageView);
	}

	public class ViewHolder {
		public ImageView imageView;
		public TextView tvTitle;
		public TextView tvPrice;
		public TextView tvDistance;
	}
}
