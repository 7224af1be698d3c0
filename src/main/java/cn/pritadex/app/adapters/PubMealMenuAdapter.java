/*
 * Supplies rows for a menu of Specialty items, inflating item_pub_meal_menu and showing name,
 * ingredients, description and a picture from getSrc1(). A row shows its selection mark only when
 * the adapter's isShowSelected flag is on and that Specialty reports itself selected. Child views
 * are cached per row in a ViewHolder kept as the tag.
 */
package cn.pritadex.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.bean.Specialty;
import cn.pritadex.app.utils.ImageUtil;

import java.util.List;

/**
 * 发饭信息的菜单列表
 */
public class PubMealMenuAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Specialty> specs;
	private Context mContext;
	/**
	 * Decides whether selection marks can appear at all; it is set by the constructor and by the
	 * two-argument setSpecialtys.
	 */
	private boolean isShowSelected = false;

	public PubMealMenuAdapter(Context context, List<Specialty> specs,
			boolean isShowSelected) {
		mInflater = LayoutInflater.from(context);
		this.specs = specs;
		mContext = context;
		this.isShowSelected = isShowSelected;
	}

	/**
	 * Replaces the list but keeps the current isShowSelected value.
	 */
	public void setSpecialtys(List<Specialty> specs) {
		this.specs = specs;
	}

	public void setSpecialtys(List<Specialty> specs, boolean isShowSelected) {
		this.specs = specs;
		this.isShowSelected = isShowSelected;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return specs == null ? 0 : specs.size();
	}

	@Override
	public Specialty getItem(int pos) {
		return specs.get(pos);
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_pub_meal_menu,
					parent, false);
			holder.tvMenuName = (TextView) convertView
					.findViewById(R.id.tvMenuName);
			holder.tvMenuFood = (TextView) convertView
					.findViewById(R.id.tvMenuFood);
			holder.tvMenuDisc = (TextView) convertView
					.findViewById(R.id.tvMenuDisc);
			holder.icMenuPic = (ImageView) convertView
					.findViewById(R.id.icMenuPic);

			holder.ivMenuSelected = (ImageView) convertView
					.findViewById(R.id.ivMenuSelected);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Specialty specialty = getItem(position);
		holder.tvMenuName.setText(specialty.getSubject());
		holder.tvMenuFood.setText(specialty.getIngredient());
		holder.tvMenuDisc.setText(specialty.getDiscription());

		// Every branch sets the mark's visibility, so a recycled row never keeps the mark from the
		// item it showed before. With the flag off, even selected items show no mark.
		if (isShowSelected) {
			if (specialty.isSelected()) {
				holder.ivMenuSelected.setVisibility(View.VISIBLE);
			} else {
				holder.ivMenuSelected.setVisibility(View.GONE);
			}
		}else{
			holder.ivMenuSelected.setVisibility(View.GONE);
		}

		// Loaded on each bind so the picture follows this row's specialty.
		ImageUtil.loadImg(mContext, specialty.getSrc1(), holder.icMenuPic);

		return convertView;
	}

	static class ViewHolder {

		TextView tvMenuName;
		TextView tvMenuFood;
		TextView tvMenuDisc;
		ImageView icMenuPic;

		ImageView ivMenuSelected;
	}
}
