/*
 * Shows one meal passed in as an extra and lets the user act on it. initActivity sizes and starts
 * the image banner, wires the grid and banner clicks, then calls fillMeal to copy the extra's
 * fields into the views. Every onResume, when the network is up, loadMealDetail posts a detail
 * request and calls fillMeal again, replacing mMeal only if the response carries a subject. The
 * click handlers compare the meal's owner id with the logged-in user id to choose between owner
 * screens and visitor screens, and they route to booking, editing, menus, the booker list,
 * profiles, favouriting and sharing.
 */
package cn.pritadex.app.activities;

import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.adapters.BannerGalleryAdapter;
import cn.pritadex.app.adapters.MealMenuAdapter;
import cn.pritadex.app.bean.ImageUrl;
import cn.pritadex.app.bean.Meal;
import cn.pritadex.app.bean.Specialty;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.DeviceUtil;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.utils.ViewUtils;
import cn.pritadex.app.views.CenterTextView;
import cn.pritadex.app.views.HeadView;
import cn.pritadex.app.views.MyGridView;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.loopj.android.http.RequestParams;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_meal_detail)
public class MealDetailActivity extends BaseFragmentActivity {
	@ViewById
	HeadView headView;
	@ViewById
	View bannerly;
	@ViewById
	MyGridView mGridView;
	@Extra
	Meal mMeal;
	@ViewById
	TextView tvPrice;
	@ViewById
	TextView tvMealOrderNum;
	@ViewById
	TextView tvMealBookNum;
	@ViewById
	View toSeeBookPersons;
	@ViewById
	CenterTextView btnFavourite;
	@ViewById
	CenterTextView btnShare;
	@ViewById
	CenterTextView btnBook;
	@ViewById
	TextView mealSubject;
	@ViewById
	TextView mealTime;
	@ViewById
	TextView mealPrice;
	@ViewById
	TextView tvUserName;
	@ViewById
	TextView tvMealLocation;
	@ViewById
	TextView tvMealDiscription;
	@ViewById
	CirclePageIndicator indicator;
	@ViewById
	AutoScrollViewPager bannerViewPager;
	@ViewById
	View btnEditMeal;

	private BannerGalleryAdapter mAdapter;
	/**
	 * Static, so it is shared by every instance of this screen. The most recent fillMeal call sets
	 * it, and the grid click reads it by position.
	 */
	public static List<Specialty> specs;
	private MealMenuAdapter menuAdapter;
	/**
	 * Working value for the favourite toggle. It is set in btnFavourite and inverted in its
	 * success callback before being applied to the button.
	 */
	private boolean isLikeSelected = false;

	/**
	 * Runs once the views are injected. The meal from the extra is shown at once, and onResume
	 * later replaces it with fresh data from the server.
	 */
	@AfterViews
	void initActivity() {
		headView.setTitle("饭局");
		int defaultWidth = DeviceUtil.getScreenWidth();
		// The banner keeps a 1.6:1 ratio to the screen width, for example 1080 px wide gives 675
		// px high after the int cast.
		int defaultHeight = (int) (defaultWidth / 1.6);
		RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) bannerly.getLayoutParams();
		ps.height = defaultHeight;
		ps.width = defaultWidth;
		bannerly.setLayoutParams(ps);

		mAdapter = new BannerGalleryAdapter(getSupportFragmentManager());
		bannerViewPager.setAdapter(mAdapter);
		// Pages turn every 3000 ms until onDestroy stops the auto-scroll.
		bannerViewPager.setInterval(3000);
		bannerViewPager.startAutoScroll();
		indicator.setViewPager(bannerViewPager);
		// Lets a long description scroll inside its own TextView.
		tvMealDiscription.setMovementMethod(new ScrollingMovementMethod());

		// The position indexes the static specs list, so it matches the list fillMeal gave to
		// menuAdapter. The owner of the meal opens the item editor, and anyone else sees the
		// item's src1 image with its description as a single-image viewer.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Specialty spec = specs.get(position);
				if (mMeal.getUserid().equals(
						UserHelper.getInstance(mContext).getUserId())) {
					EditMealMenuActivity_.intent(mContext)
							.extra("mSpec", spec).start();
				} else {
					ShowImageActivity_
							.intent(mContext)
							.extra("images",
									new ImageUrl[] { new ImageUrl(
											spec.getSrc1(), spec
													.getDiscription()) })
							.start();
				}
			}

		});

		// Opens every meal image in the viewer, starting at the page the banner currently shows.
		// If the image list is null or empty, nothing opens.
		this.bannerly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<ImageUrl> imagesUrl = mMeal.getImgs();
				if ((mMeal != null) && (imagesUrl != null)
						&& (!imagesUrl.isEmpty())) {
					ImageUrl[] imgs = new ImageUrl[imagesUrl.size()];
					ShowImageActivity_.intent(mContext)
							.extra("images", imagesUrl.toArray(imgs))
							.extra("pos", bannerViewPager.getCurrentItem())
							.start();
				}
			}
		});
		fillMeal();
	}

	@Override
	protected void onDestroy() {
		bannerViewPager.stopAutoScroll();
		super.onDestroy();
	}

	/**
	 * Reloads on every return to the screen, so changes made on other screens show up. Offline,
	 * only a toast appears and the last filled data stays.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (DeviceUtil.isNetworkAvailable(mContext)) {
			loadMealDetail();
		} else {
			UIHelper.toastMessage(mContext, R.string.network_not_connected);
		}

	}

	/**
	 * Does nothing while mMeal is null. Each call rebuilds menuAdapter only when the specialties
	 * list is non-null, so a null list leaves the previous grid content in place.
	 */
	private void fillMeal() {
		if (mMeal != null) {
			mAdapter.updateBannerListBeans(mMeal.getImgs());
			mealSubject.setText(mMeal.getSubject());
			mealTime.setText(mMeal.getMealdate());
			tvPrice.setText(mMeal.getPrice() + "");
			// The HTML font tag makes only the booked count red within the label.
			tvMealBookNum.setText(Html.fromHtml("已预订："
					+ "<font color='red'>" + mMeal.getOrdernum() + "</font>"
					+ "人"));
			tvMealOrderNum.setText("可预定:" + mMeal.getTotalnum() + "人");
			tvMealLocation.setText(mMeal.getAddress());
			tvMealDiscription.setText(mMeal.getDiscription());
			btnFavourite.setSelected(mMeal.isIslike());
			// The edit button is hidden unless the logged-in user id equals the meal's owner id.
			ViewUtils.setGone(btnEditMeal, !UserHelper.getInstance(mContext).getUserId().equals(mMeal.getUserid()));
			specs = mMeal.getSpecialties();

			if (mMeal.getProfile() != null) {
				tvUserName.setText(mMeal.getProfile().getUsername());
			}
			if (specs != null) {
				mGridView.setFocusable(false);
				mGridView.setClickable(false);
				menuAdapter = new MealMenuAdapter(mContext, specs);
				mGridView.setAdapter(menuAdapter);
			}
		}
	}

	/**
	 * A logged-out user gets a toast and the login screen. A logged-in user goes to the order
	 * screen with this meal.
	 */
	@Click
	void btnBook(View v) {
		if (!UserHelper.getInstance(mContext).isLogin()) {
			UIHelper.toastMessage(mContext, R.string.unlogin);
			LoginActivity_.intent(mContext).start();
		} else {
			PlaceOrderActivity_.intent(mContext).extra("mMeal", mMeal).start();
		}

	}

	@Click
	void btnEditMeal() {
		EditMealActivity_.intent(mContext).extra("mMeal", mMeal).start();
	}

	@Click
	void btnAllMenus() {
		MyMealMenuActivity_.intent(mContext).extra("from", "detail").extra("userid", mMeal.getUserid()).start();
	}

	/**
	 * Prefers getId and falls back to getMealid when getId is empty, so the ids are tried in the
	 * opposite order from loadMealDetail. If both are empty, no screen opens.
	 */
	@Click
	void toSeeBookPersons(View v) {
		String mealid;
		if (TextUtils.isEmpty(mMeal.getId())) {
			mealid = mMeal.getMealid();
		} else {
			mealid = mMeal.getId();
		}

		if (!TextUtils.isEmpty(mealid)) {
			MealOrderUserActivity_.intent(mContext).extra("mealid", mealid)
					.start();
		}

	}

	@Click
	void tvUserName() {
		// Your own meal opens your personal profile, and anyone else's opens that owner's profile
		// by userid.
		if (mMeal != null) {
			if (mMeal.getUserid().equals(
					UserHelper.getInstance(mContext).getUserId())) {
				PersonalProfileActivity_.intent(mContext).start();
			} else {
				OthersProfileInfoActivity_.intent(mContext)
						.extra("userid", mMeal.getUserid()).start();
			}
		}

	}

	/**
	 * Sends the like request with type "1", using id or mealid as the object id. A selected button
	 * calls the cancel endpoint and an unselected one calls the add endpoint. For example,
	 * cancelling sets isLikeSelected to true, and success inverts it to false, which deselects the
	 * button. A failed request leaves the button as it was and toasts the server's error text.
	 */
	@Click
	void btnFavourite(View v) {
		if (!UserHelper.getInstance(mContext).isLogin()) {
			UIHelper.toastMessage(mContext, R.string.unlogin);
			LoginActivity_.intent(mContext).start();
		} else {
			RequestParams params = new RequestParams();
			if (TextUtils.isEmpty(mMeal.getId())) {
				params.put("objectid", mMeal.getMealid());
			} else {
				params.put("objectid", mMeal.getId());
			}
			params.put("type", "1");
			params.put("userid", UserHelper.getInstance(mContext).getUserId());
			String url = "http://www.mealhost.example/api/like/add";
			if (btnFavourite.isSelected()) {
				url = "http://www.mealhost.example/api/like/cancel";
				isLikeSelected = true;
			}
			AsyncTaskUtil.doPost(mContext, url, params,
					new AsyncTaskUtil.Callback() {
						@Override
						public void postResult(final ResultHelper result) {
							// The result handler touches views, so it is posted to the main
							// thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (result.isSuccess()) {
										isLikeSelected = !isLikeSelected;
										btnFavourite
												.setSelected(isLikeSelected);
										UIHelper.toastMessage(mContext, result
												.getData().getSuccess());
									} else {
										UIHelper.toastMessage(mContext, result
												.getData().getError());
									}
								}
							});
						}
					});
		}

	}

	@Click
	void btnShare() {
		// Shares the subject, the description, a link built from the meal id and the src1 image.
		// Nothing is shared while mMeal is null.
		if (mMeal != null) {
			showShare(mMeal.getSubject(), mMeal.getDiscription(),
					"http://www.mealhost.example/meal/otherMeal?mealId="
							+ mMeal.getId(), mMeal.getSrc1());
		}

	}

	/**
	 * The request id prefers mealid and falls back to id. The callback keeps the current mMeal
	 * unless the parsed meal has a non-empty subject, then always calls fillMeal, and a loading
	 * message is shown while the request runs.
	 */
	private void loadMealDetail() {
		RequestParams params = new RequestParams();
		if (TextUtils.isEmpty(mMeal.getMealid())) {
			params.put("id", mMeal.getId());
		} else {
			params.put("id", mMeal.getMealid());
		}
		params.put("userid", UserHelper.getInstance(mContext).getUserId());

		AsyncTaskUtil.doPost(mContext, "http://www.mealhost.example/api/meal/detail",
				params, new AsyncTaskUtil.Callback() {
					@Override
					public void postResult(ResultHelper result) {
						Meal meal = result.parseObj(Meal.class);
						if (meal != null) {
							if (!TextUtils.isEmpty(meal.getSubject())) {
								mMeal = meal;
							}
						}
						fillMeal();
					}
				}, "正在加载");
	}

}
