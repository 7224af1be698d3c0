/*
 * Lists Fan entries with avatar, name, gender/age, province and an interaction button, and posts
 * follow or unfollow requests from that button. The flag chosen at construction sets the mode:
 * "focus" makes the button unfollow and removes the fan from the list on success, while any other
 * value makes it toggle between follow and unfollow and swap its drawable. Tapping the avatar
 * opens the viewer's own profile or the fan's profile, and every request result ends in
 * notifyDataSetChanged so the rows rebind.
 */
package cn.pritadex.app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.activities.OthersProfileInfoActivity_;
import cn.pritadex.app.activities.PersonalProfileActivity_;
import cn.pritadex.app.bean.Fan;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.ImageUtil;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.views.CircleImageView;

import com.loopj.android.http.RequestParams;

import java.util.List;

public class MyFocusAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Fan> fans;
	private Activity mContext;
	private String flag;
	/**
	 * When false, each row's interaction button is hidden.
	 */
	private boolean shouldShowStatus;

	public MyFocusAdapter(Activity context, List<Fan> fans, String flag,
			boolean shouldShowStatus) {
		mInflater = LayoutInflater.from(context);
		this.fans = fans;
		mContext = context;
		this.flag = flag;
		this.shouldShowStatus = shouldShowStatus;
	}

	public void setFans(List<Fan> fans) {
		this.fans = fans;
	}

	@Override
	public int getCount() {
		return fans == null ? 0 : fans.size();
	}

	@Override
	public Fan getItem(int pos) {
		return fans.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_my_focus, parent,
					false);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvAgeGender = (TextView) convertView
					.findViewById(R.id.tvAgeGender);
			holder.tvArea = (TextView) convertView.findViewById(R.id.tvArea);
			holder.btnInteracteStatus = (ImageView) convertView
					.findViewById(R.id.btnInteracteStatus);
			holder.userAvatar = (CircleImageView) convertView
					.findViewById(R.id.userAvatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Fan fan = getItem(position);
		holder.tvName.setText(fan.getUsername());
		holder.tvAgeGender.setText(fan.getGender() + "/" + fan.getAge());
		holder.tvArea.setText(fan.getProvince());
		// fan.isFollow_me()表示被交互的用户的交互状态
		int drawableId = 0;
		String url = "";
		// In "focus" mode both branches pick the unfollow address, and the button background is
		// left as laid out.
		if ("focus".equals(flag)) {
			// 取消关注时，这两个都是取消关注
			if (fan.isFollow_me())
				url = "http://www.app.example/api/relation/unfollow";
			else
				url = "http://www.app.example/api/relation/unfollow";
		} else {
			if (fan.isFollow_me()) {
				// 互相关注
				drawableId = R.drawable.user_follow_eachother;
				// 互相关注时点击按钮取消关注
				url = "http://www.app.example/api/relation/unfollow";
			} else {
				// 增加关注
				drawableId = R.drawable.btn_focus_selector;
				url = "http://www.app.example/api/relation/follow";
			}
			holder.btnInteracteStatus.setBackgroundResource(drawableId);
		}
		if (!shouldShowStatus) {
			// 设置是否显示交互按钮
			holder.btnInteracteStatus.setVisibility(View.GONE);
		}

		// Copied into finals so the anonymous listeners can capture the chosen address and this
		// row's button.
		final String action = url;
		final ImageView status = holder.btnInteracteStatus;
		// 取消关注和增加关注
		holder.btnInteracteStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a fan with isFollow_me true goes through the confirmation dialog; otherwise
				// the request is sent at once. The negative button passes null, so cancelling just
				// closes the dialog.
				if (fan.isFollow_me()) {
					// 取消关注
					new AlertDialog.Builder(mContext)
							.setMessage("您确定要取消关注该用户吗?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											focusOrCancelFocus(action, fan,
													status);
										}
									}).setNegativeButton("取消", null).show();
				} else {
					// 增加关注
					focusOrCancelFocus(action, fan, status);
				}
			}
		});

		// 去个人主页
		holder.userAvatar.setOnClickListener(new View.OnClickListener() {

			// Compares the fan's id with the logged-in user id from UserHelper; a match opens the
			// own profile screen, and anything else opens the other-user screen with the id as the
			// "userid" extra.
			@Override
			public void onClick(View v) {
				// 判断是否是个人
				if (fan.getUserid()
						.equals(UserHelper.getInstance(mContext).getUserId())) {
					PersonalProfileActivity_.intent(mContext).start();
				} else {
					OthersProfileInfoActivity_.intent(mContext)
							.extra("userid", fan.getUserid()).start();
				}
			}
		});

		ImageUtil.loadImg(mContext, fan.getAvatar(), holder.userAvatar);
		return convertView;
	}

	/**
	 * 处理关注和取消关注
	 * 
	 * @param url
	 * @param fan
	 * @param status
	 */
	private void focusOrCancelFocus(final String url, final Fan fan,
			final ImageView status) {
		// Sends the current user's id as userid and the fan's id as objectid to the given address;
		// the callback receives a ResultHelper and shows its success message as a toast.
		RequestParams params = new RequestParams();
		params.put("userid", UserHelper.getInstance(mContext).getUserId());
		params.put("objectid", fan.getUserid());
		AsyncTaskUtil.doPost(mContext, url, params, new AsyncTaskUtil.Callback() {
			@Override
			public void postResult(ResultHelper result) {
				UIHelper.toastMessage(mContext, result.getData().getSuccess());
				// In "focus" mode the fan is dropped from the list itself, so the next count
				// shrinks by one.
				if ("focus".equals(flag)) {
					fans.remove(fan);
				} else {
					// The mode is recovered from the address. The follow address sets isFollow_me
					// true and the mutual drawable, and any other address sets it false and the
					// focus selector, matching what getView picks on the next bind.
					if (url.equals("http://www.app.example/api/relation/follow")) {
						fan.setFollow_me(true);
						status.setBackgroundResource(R.drawable.user_follow_eachother);
					} else {
						fan.setFollow_me(false);
						status.setBackgroundResource(R.drawable.btn_focus_selector);
					}
				}

				notifyDataSetChanged();
			}
		});
	}

	static class ViewHolder {
		CircleImageView userAvatar;
		TextView tvName;
		TextView tvAgeGender;
		TextView tvArea;
		ImageView btnInteracteStatus;
	}

}
