/*
 * Shows, in a pull-to-refresh grid, the meals a given user has liked, fetched page by page from
 * the server with the user id passed in as an extra. initView sets the title by comparing that id
 * with the signed-in user, wires the grid's pull and click listeners and requests page 1. Each
 * later pull at the grid's end increments pageNumber and calls loadMeals again. Every response is
 * appended to meals, which the click handler also indexes. Pulling stays off until a first page
 * arrives, and is turned off again on a short first page or on the last page.
 */
package cn.pritadex.app.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.pritadex.app.R;
import cn.pritadex.app.adapters.MealLikeAdapter;
import cn.pritadex.app.bean.Meal;
import cn.pritadex.app.bean.MealList;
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

@EActivity(R.layout.activity_my_like_meal)
public class MyLikeMealActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@Extra
	String userid;

	@ViewById
	HeadView headView;
	@ViewById
	PullToRefreshGridView mGridView;

	@Extra
	String from;
	
	private List<Meal> meals;
	private MealLikeAdapter mealAdapter;
	/**
	 * Stays 0 until the first page's response sets it, so the last-page check in loadMeals cannot
	 * match before then.
	 */
	private int totalPage = 0;
	private int pageNumber = 1;
	private int pageSize = 20;

	@AfterViews
	public void initView() {
		// userid must be supplied as an extra, since equals is called on it directly.
		if (userid.equals(UserHelper.getInstance(mContext).getUserId())) {
			headView.setTitle("我喜欢的");
		} else {
			headView.setTitle("TA喜欢的");
		}
		
		meals = new ArrayList<Meal>();
		if (!UserHelper.getInstance(mContext).isLogin()) {
			UIHelper.toastMessage(mContext, R.string.unlogin);
			finish();
			LoginActivity_.intent(mContext).start();
		}

		// Starts with pulling off so no load-more can fire before page 1 has loaded and set
		// totalPage.
		mGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				pageNumber++;
				loadMeals();
			}
		});
		mGridView.setOnItemClickListener(this);

		loadMeals();
	}

	private void loadMeals() {
		if (!DeviceUtil.isNetworkAvailable(mContext)) {
			UIHelper.toastMessage(mContext, R.string.network_not_connected);
			if (pageNumber > 1) {
				pageNumber--; // the next load more asks for the page not loaded
			}
			// Ends the pull indicator here too, since no response callback will arrive to end it.
			mGridView.onRefreshComplete();
		} else {
			RequestParams params = new RequestParams();
			params.put("pageNumber", pageNumber + "");
			params.put("pageSize", pageSize + "");
			params.put("userid", userid);
			AsyncTaskUtil.doPost(mContext, "http://www.diner.example/api/like/person", params,
					new AsyncTaskUtil.Callback() {
						@Override
						public void postResult(ResultHelper result) {
							mGridView.onRefreshComplete();
							MealList mealList = result.parseObj(MealList.class);
							List<Meal> tempMeals = mealList.getList();
							meals.addAll(tempMeals);
							// Page 1 builds a new adapter from that page alone; later pages hand
							// the adapter the whole accumulated list instead.
							if (pageNumber == 1) { // 下拉刷新
								mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
								// A first page of fewer than five meals, e.g. 3, leaves nothing
								// more to load, so pulling is switched straight back off.
								if (tempMeals.size() < 5) {
									mGridView.setMode(PullToRefreshBase.Mode.DISABLED);
								}
								totalPage = mealList.getTotalPage();
								mealAdapter = new MealLikeAdapter(mContext,
										tempMeals);
								mGridView.setAdapter(mealAdapter);
							} else { // 加载更多
								mealAdapter.setMeals(meals);
								mealAdapter.notifyDataSetChanged();
								mGridView.scrollBy(200, 50);
							}
							// For example, with totalPage 3 the response for page 3 disables
							// pulling; a total of 1 disables it on the first response.
							if (pageNumber == totalPage) {
								mGridView.setMode(PullToRefreshBase.Mode.DISABLED);
							}
						}
					}, "正在加载");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
			final View view, int position, long id) {
		// position indexes meals directly, matching the order in which pages were appended.
		MealDetailActivity_.intent(mContext).extra("mMeal", meals.get(position)).start();
	}

}
