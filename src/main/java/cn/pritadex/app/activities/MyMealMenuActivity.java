/*
 * Shows a user's menu dishes in a grid, either reusing the list already held by MealDetailActivity
 * when opened from there, or fetching it page by page from the server. The from and userid extras
 * decide the title, and whether tapping a dish opens the editor or just a full-size image of it.
 * In the fetching path, loadMenus appends each page to specs, and a pull at the grid's end
 * requests the next page. Pulling is turned off on a short first page or on the last page. In the
 * reuse path no request is made and pulling stays disabled.
 */
package cn.pritadex.app.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.pritadex.app.R;
import cn.pritadex.app.adapters.MealMenuAdapter;
import cn.pritadex.app.bean.ImageUrl;
import cn.pritadex.app.bean.Specialty;
import cn.pritadex.app.bean.SpecialtyList;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.DeviceUtil;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.views.HeadView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_meal_menu)
public class MyMealMenuActivity extends BaseActivity {

	@Extra
	String userid;

	@ViewById
	HeadView headView;
	@ViewById
	PullToRefreshGridView mGridView;

	@Extra
	String from;
	
	private List<Specialty> specs;
	private MealMenuAdapter menuAdapter;
	private int totalPage = 0;
	private int pageNumber = 1;
	private int pageSize = 20;
	/**
	 * True only when the shown user is the signed-in one; it picks the click action for every
	 * dish.
	 */
	private boolean editable = false;

	@AfterViews
	public void initView() {
		// Writing the constant first keeps this false, rather than throwing, when no from extra
		// was passed.
		if ("detail".equals(from)) {
			headView.setTitle("全部菜单");
			if (userid.equals(UserHelper.getInstance(mContext).getUserId())) {
				editable = true;
			}
		} else {
			if (userid.equals(UserHelper.getInstance(mContext).getUserId())) {
				headView.setTitle("我的菜单");
				editable = true;
			} else {
				headView.setTitle("TA的菜单");
			}
		}

		specs = new ArrayList<Specialty>();
		mGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// specs is read at click time, so it sees whichever list initView or loadMenus
				// left in the field.
				Specialty spec = specs.get(position);
				if (editable) {
					EditMealMenuActivity_.intent(mContext)
							.extra("mSpec", spec).start();
				} else {
					// A viewer-only click wraps the dish's image and description in a one-element
					// array for the image screen.
					ShowImageActivity_
							.intent(mContext)
							.extra("images",
									new ImageUrl[] { new ImageUrl(spec.getSrc1(),
											spec.getDiscription()) }).start();
				}
			}
		});
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				pageNumber++;
				loadMenus();
			}
		});

		if ("detail".equals(from)) {
			// Shares the static list held by MealDetailActivity instead of copying it, so clicks
			// and the adapter index the same entries.
			specs = MealDetailActivity.specs;
			menuAdapter = new MealMenuAdapter(mContext,
					MealDetailActivity.specs);
			mGridView.setAdapter(menuAdapter);
		} else {
			if (!UserHelper.getInstance(mContext).isLogin()) {
				UIHelper.toastMessage(mContext, R.string.unlogin);
				finish();
				LoginActivity_.intent(mContext).start();
			}
			loadMenus();
		}
	}

	private void loadMenus() {
		if (!DeviceUtil.isNetworkAvailable(mContext)) {
			UIHelper.toastMessage(mContext, R.string.network_not_connected);
			if (pageNumber > 1) {
				pageNumber--; // the next load more asks for the page not loaded
			}
			// Ends the pull indicator, since no response callback will arrive to end it.
			mGridView.onRefreshComplete();
		} else {
			RequestParams params = new RequestParams();
			params.put("pageNumber", pageNumber + "");
			params.put("pageSize", pageSize + "");
			params.put("userid", userid);
			AsyncTaskUtil.doPost(mContext, "http://www.diner.example/api/specialty/list", params,
					new AsyncTaskUtil.Callback() {
						@Override
						public void postResult(ResultHelper result) {
							mGridView.onRefreshComplete();
							SpecialtyList specialtyList = result
									.parseObj(SpecialtyList.class);
							List<Specialty> tempSpecs = specialtyList.getList();
							specs.addAll(tempSpecs);
							if (pageNumber == 1) { // 下拉刷新
								mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
								// A first page under five dishes, e.g. 4, switches pulling back
								// off right after enabling it.
								if (tempSpecs.size() < 5) {
									mGridView.setMode(PullToRefreshBase.Mode.DISABLED);
								}
								totalPage = specialtyList.getTotalPage();
								menuAdapter = new MealMenuAdapter(mContext,
										tempSpecs);
								mGridView.setAdapter(menuAdapter);
							} else { // 加载更多
								// Load-more pages pass the whole accumulated list, while page 1
								// built the adapter from that page alone.
								menuAdapter.setSpecialtys(specs);
								menuAdapter.notifyDataSetChanged();
								mGridView.scrollBy(200, 50);
							}
							// With totalPage 2, for example, the response for page 2 turns pulling
							// off for good.
							if (pageNumber == totalPage) {
								mGridView.setMode(PullToRefreshBase.Mode.DISABLED);
							}
						}
					}, "正在加载");
		}
	}

}
