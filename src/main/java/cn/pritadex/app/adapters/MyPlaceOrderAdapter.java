/*
 * Supplies list rows for PlaceOrder items, inflating item_my_place_order and filling in the
 * subject, price, address, meal date and a picture. Child views are found once per inflated row,
 * cached in a ViewHolder kept as the row's tag, and reused when the row is recycled.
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
import cn.pritadex.app.bean.PlaceOrder;
import cn.pritadex.app.utils.ImageUtil;

import java.util.List;

public class MyPlaceOrderAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<PlaceOrder> orders;
	private Context mContext;

	public MyPlaceOrderAdapter(Context context, List<PlaceOrder> orders) {
		mInflater = LayoutInflater.from(context);
		this.orders = orders;
		mContext = context;
	}

	/**
	 * Swaps the list reference only; rows already on screen are not redrawn here.
	 */
	public void setOrders(List<PlaceOrder> orders) {
		this.orders = orders;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return orders == null ? 0 : orders.size();
	}

	@Override
	public PlaceOrder getItem(int pos) {
		// pos must be within 0 to getCount() - 1.
		return orders.get(pos);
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
			convertView = mInflater.inflate(R.layout.item_my_place_order,
					parent, false);
			holder.tvSubject = (TextView) convertView
					.findViewById(R.id.tvSubject);
			holder.tvMealDate = (TextView) convertView
					.findViewById(R.id.tvMealDate);
			holder.tvMealAddress = (TextView) convertView
					.findViewById(R.id.tvMealAddress);
			holder.tvMealPrice = (TextView) convertView
					.findViewById(R.id.tvMealPrice);
			holder.ivPic=(ImageView) convertView
					.findViewById(R.id.ivPic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PlaceOrder order = getItem(position);
		holder.tvSubject.setText(order.getSubject());
		// Appending an empty string turns the price into text for setText, so a price of 88 shows
		// as "88".
		holder.tvMealPrice.setText(order.getPrice()+"");
		holder.tvMealAddress.setText(order.getAddress());
		holder.tvMealDate.setText(order.getMealdate());
		// The picture is requested on every bind from this row's order, so a recycled row is
		// pointed at the current image.
		ImageUtil.loadImg(mContext, order.getImg(), holder.ivPic);

		return convertView;
	}

	static class ViewHolder {
		TextView tvSubject;
		TextView tvMealDate;
		TextView tvMealAddress;
		TextView tvMealPrice;	
		ImageView ivPic;
	}
}
