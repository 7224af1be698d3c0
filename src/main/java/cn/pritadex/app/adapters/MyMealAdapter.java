/*
 * Supplies the rows of a list of meals, each inflated from item_my_meal and filled from one Meal:
 * subject, per-person price, total price, address, order count, date and a grid of pictures. Child
 * views are looked up once per inflated row and kept in a ViewHolder stored as the row's tag, so
 * recycled rows skip those lookups. Tapping any picture in a row's grid opens MealDetailActivity_
 * with that row's Meal under the extra "mMeal".
 */
package cn.pritadex.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.activities.MealDetailActivity_;
import cn.pritadex.app.bean.ImageUrl;
import cn.pritadex.app.bean.Meal;
import cn.pritadex.app.views.SliderGridView;

import java.util.List;

/**
 * 我的饭局列表
 */
public class MyMealAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Meal> meals;
	private Context mContext;

	public MyMealAdapter(Context context, List<Meal> meals) {
		mInflater = LayoutInflater.from(context);
		this.meals = meals;
		mContext = context;
	}

	/**
	 * Only swaps the list reference; nothing here redraws rows already shown.
	 */
	public void setMeals(List<Meal> meals) {
		this.meals = meals;
	}

	public void setMeals(List<Meal> meals, boolean isShowSelected) {
		this.meals = meals;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn.
		return meals == null ? 0 : meals.size();
	}

	@Override
	public Meal getItem(int pos) {
		// pos must lie in 0 to getCount() - 1, as there is no bounds check here.
		return meals.get(pos);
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
			convertView = mInflater.inflate(R.layout.item_my_meal, parent,
					false);
			holder.tvSubject = (TextView) convertView
					.findViewById(R.id.tvSubject);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvTotalPrice = (TextView) convertView
					.findViewById(R.id.tvTotalPrice);
			holder.tvPurchaseNum = (TextView) convertView
					.findViewById(R.id.tvPurchaseNum);
			holder.tvPostition = (TextView) convertView
					.findViewById(R.id.tvPostition);
			holder.tvMealDate = (TextView) convertView
					.findViewById(R.id.tvMealDate);

			holder.gvMealPics = (SliderGridView) convertView
					.findViewById(R.id.gvMealPics);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Meal meal = getItem(position);
		holder.tvSubject.setText(meal.getSubject());
		holder.tvPrice.setText(meal.getPrice() + "元/人");
		// The total is the int product of the count and the unit price, so totalnum 4 at price 50
		// shows "定单总价:200".
		int totalPrice = meal.getTotalnum() * meal.getPrice();
		holder.tvTotalPrice.setText("定单总价:" + totalPrice);
		holder.tvPostition.setText(meal.getAddress());
		holder.tvPurchaseNum.setText(meal.getOrdernum() + "人");
		holder.tvMealDate.setText(meal.getMealdate());

	
		// A recycled row's grid still holds the previous meal's adapter, so it is replaced here,
		// or cleared with null when this meal has no pictures.
		List<ImageUrl> imgs = meal.getImgs();
		if(imgs!=null){
			MealPictureAdapter pictureAdapter = new MealPictureAdapter(mContext, imgs);
			holder.gvMealPics.setAdapter(pictureAdapter);
		} else {
			holder.gvMealPics.setAdapter(null);
		}
		

		// performClick is called for each event, including down and up. Returning false leaves
		// the touch to the grid, whose item click opens the meal.
		holder.gvMealPics.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				return false;
			}
		});

		// This is set again on each bind so the listener captures this row's meal, not the meal
		// the recycled view showed before. The tapped picture's position is not used.
		holder.gvMealPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MealDetailActivity_.intent(mContext).extra("mMeal",meal).start();		
			}
		});

		return convertView;
	}

	/**
	 * Holds the child views of one row, found once when the row is inflated.
	 */
	static class ViewHolder {

		TextView tvSubject;
		TextView tvPrice;
		TextView tvTotalPrice;
		TextView tvPurchaseNum;
		TextView tvPostition;
		TextView tvMealDate;

		SliderGridView gvMealPics;

	}
}
