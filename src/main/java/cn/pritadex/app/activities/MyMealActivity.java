/*
 * Lists the meals a given user has organised in an XListView, loading them in pages of 20 from the
 * server. initView sets the title by comparing the passed user id with the signed-in user and
 * requests page 1. onRefresh and onLoadMore, called back by the list, set pageNumber and reuse
 * loadMeals. Responses are appended to meals, which item clicks index to open a meal's details.
 * Load-more is enabled only after a first page of at least five meals and is disabled once the
 * last page is reached.
 */
package cn.pritadex.app.activities;

import android.view.View;
import android.widget.AdapterView;

import cn.pritadex.app.R;
import cn.pritadex.app.adapters.MyMealAdapter;
import cn.pritadex.app.bean.Meal;
import cn.pritadex.app.bean.MealList;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.DeviceUtil;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.views.HeadView;
import cn.pritadex.app.views.XListView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_meal)
public class MyMealActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	@Extra
	String userid;

	@ViewById
	HeadView headView;
	@ViewById
	XListView mListView;

	private List<Meal> meals;

	private MyMealAdapter mealAdapter;

	private int totalPage = 0;
	private int pageNumber = 1;
	private int pageSize = 20;

	@AfterViews
	public void initView() {
		meals = new ArrayList<Meal>();
		if (userid.equals(UserHelper.getInstance(mContext).getUserId())) {
			headView.setTitle("我的饭局");
		} else {
			headView.setTitle("TA的饭局");
		}

		mListView.setXListViewListener(this);
		// Both pull gestures start off; only a first-page response turns load-more on, and
		// pull-to-refresh is never turned on here.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setOnItemClickListener(this);

		loadMeals();
	}

	@Override
	public void onRefresh() {
		pageNumber = 1;
		loadMeals();
	}

	@Override
	public void onLoadMore() {
		pageNumber++;
		loadMeals();
	}

	private void loadMeals() {
		if (!DeviceUtil.isNetworkAvailable(mContext)) {
			UIHelper.toastMessage(mContext, R.string.network_not_connected);
			if (pageNumber > 1) {
				pageNumber--; // the next load more asks for the page not loaded
			}
		} else {
			RequestParams params = new RequestParams();
			params.put("pageNumber", pageNumber + "");
			params.put("pageSize", pageSize + "");
			params.put("userid", userid);
			AsyncTaskUtil.doPost(mContext, "http://www.diner.example/api/meal/person", params,
					new AsyncTaskUtil.Callback() {
						@Override
						public void postResult(ResultHelper result) {
							MealList mealList = result.parseObj(MealList.class);
							List<Meal> tempMeals = mealList.getList();
							// Appends before choosing the branch so the load-more branch can pass
							// the full list to the adapter.
							meals.addAll(tempMeals);
							if (pageNumber == 1) { // 下拉刷新
								mListView.setPullLoadEnable(true);
								if (tempMeals.size() < 5) {
									mListView.setPullLoadEnable(false);
								}
								totalPage = mealList.getTotalPage();
								mealAdapter = new MyMealAdapter(mContext,
										tempMeals);
								mListView.setAdapter(mealAdapter);
							} else { // 加载更多
								mealAdapter.setMeals(meals);
								mealAdapter.notifyDataSetChanged();
							}

							// totalPage comes from the first response, so with 2 pages, for
							// example, the second load-more response disables further loading.
							if (pageNumber == totalPage) {
								mListView.setPullLoadEnable(false);
							}
						}
					}, "正在加载");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// Subtracts one from the list's reported position before indexing meals, so position 1
		// opens meals.get(0).
		MealDetailActivity_.intent(mContext).extra("mMeal", meals.get(position - 1)).start();
	}

}
