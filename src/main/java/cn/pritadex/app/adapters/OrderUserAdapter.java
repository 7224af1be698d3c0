/*
 * Lists the users who placed orders, one PlaceOrder per row inflated from item_order_users,
 * showing name, gender and age, province, order date and a round avatar. Rows cache their child
 * views in a ViewHolder held as the tag. Tapping an avatar compares the order's guest id with the
 * current user's id from UserHelper. A match opens PersonalProfileActivity_, and any other id
 * opens OthersProfileInfoActivity_ with that id under the extra "userid".
 */
package cn.pritadex.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.activities.OthersProfileInfoActivity_;
import cn.pritadex.app.activities.PersonalProfileActivity_;
import cn.pritadex.app.bean.PlaceOrder;
import cn.pritadex.app.utils.ImageUtil;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.views.CircleImageView;

import java.util.List;

/**
 * 获取订餐用户列表
 * 
 */
public class OrderUserAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<PlaceOrder> orderUsers;
	/**
	 * This is an Activity rather than a plain Context, and it is used both for the inflater and
	 * for starting the profile screens.
	 */
	private Activity mContext;

	public OrderUserAdapter(Activity context, List<PlaceOrder> orderUsers) {
		mInflater = LayoutInflater.from(context);
		this.orderUsers = orderUsers;
		mContext = context;
	}

	public void setPlaceOrders(List<PlaceOrder> orderUsers) {
		this.orderUsers = orderUsers;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return orderUsers == null ? 0 : orderUsers.size();
	}

	@Override
	public PlaceOrder getItem(int pos) {
		return orderUsers.get(pos);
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
			convertView = mInflater.inflate(R.layout.item_order_users, parent,
					false);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvAgeGender = (TextView) convertView
					.findViewById(R.id.tvAgeGender);
			holder.tvArea = (TextView) convertView.findViewById(R.id.tvArea);
			holder.tvOrderDate = (TextView) convertView
					.findViewById(R.id.tvOrderDate);
			holder.userAvatar = (CircleImageView) convertView
					.findViewById(R.id.userAvatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PlaceOrder order = getItem(position);
		holder.tvName.setText(order.getUsername());
		// Joined with a slash, so gender "F" and age 30 would show "F/30".
		holder.tvAgeGender.setText(order.getGender() + "/" + order.getAge());
		holder.tvArea.setText(order.getProvince());
		holder.tvOrderDate.setText("下单日期:" + order.getCreatedate());

		// Replaced on every bind so a recycled avatar opens the profile of this row's user, not
		// the previous one.
		holder.userAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getGuestid() must not be null, since equals is called on it.
				if (order.getGuestid().equals(
						UserHelper.getInstance(mContext).getUserId())) {
					PersonalProfileActivity_.intent(mContext).start();
				} else {
					OthersProfileInfoActivity_.intent(mContext)
							.extra("userid", order.getGuestid()).start();
				}
			}
		});
		ImageUtil.loadImg(mContext, order.getAvatar(), holder.userAvatar);
		return convertView;
	}

	static class ViewHolder {

		CircleImageView userAvatar;
		TextView tvName;
		TextView tvAgeGender;
		TextView tvArea;
		TextView tvOrderDate;
	}
}
