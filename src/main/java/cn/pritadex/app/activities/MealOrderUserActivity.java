/*
 * Lists the users who booked the meal named by the mealid extra, 20 per page, from the order-user
 * endpoint. initView turns off pull-to-refresh and load-more and requests page 1. The callback
 * appends each page to orderUsers, builds the adapter from page 1, and hands the accumulated list
 * to the adapter on later pages. Load-more is enabled after page 1 only when at least 5 rows came
 * back, and it is turned off again once the loaded page equals totalPage.
 */
package cn.pritadex.app.activities;

import cn.pritadex.app.R;
import cn.pritadex.app.adapters.OrderUserAdapter;
import cn.pritadex.app.bean.PlaceOrder;
import cn.pritadex.app.bean.PlaceOrderList;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.DeviceUtil;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.views.HeadView;
import cn.pritadex.app.views.XListView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_focus)
public class MealOrderUserActivity extends BaseActivity implements XListView.IXListViewListener{
	
	@ViewById
	HeadView headView;
	
	@ViewById
	XListView mListView;
	
	@Extra
	String mealid;
	@Extra
	String flag;
	
	private OrderUserAdapter orderUserAdapter;
	private List<PlaceOrder> orderUsers;
	
	
	/**
	 * Set from the first page's response and stays 0 until then.
	 */
	private int totalPage = 0;
	private int pageNumber= 1;
	private int pageSize = 20;
	
	@AfterViews
	public void initView(){
		orderUsers = new ArrayList<PlaceOrder>();
		headView.setTitle("已预定人员");
		
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		
		loadOrderUsers();
	}
	@Override
	public void onRefresh() {
		this.pageNumber = 1;
		loadOrderUsers();
	}
	/**
	 * The page number goes up before the request, and loadOrderUsers steps it back when offline.
	 */
	@Override
	public void onLoadMore() {
		this.pageNumber++;
		loadOrderUsers();
	}
	
	/**
	 * Offline, it only shows a toast and undoes the page increment, so page 3 falls back to 2 and
	 * the next load-more asks for 3 again. Online, it posts the page, size and meal id.
	 */
	private void loadOrderUsers(){

		if(!DeviceUtil.isNetworkAvailable(mContext)){
			UIHelper.toastMessage(mContext, R.string.network_not_connected);
			if (pageNumber > 1) {
				pageNumber--; // the next load more asks for the page not loaded
			}
		}else{			
			RequestParams params = new RequestParams();
			params.put("pageNumber", pageNumber + "");
			params.put("pageSize", pageSize + "");
			params.put("mealid", mealid);
			
			AsyncTaskUtil.doPost(mContext, "http://www.mealhost.example/api/order/user", params, new AsyncTaskUtil.Callback() {
	
				@Override
				public void postResult(ResultHelper result) {
					PlaceOrderList orderList = result.parseObj(PlaceOrderList.class);
					List<PlaceOrder> tempOrders = orderList.getList();
					// Every page is appended, page 1 included.
					orderUsers.addAll(tempOrders);
					
					// On the first page a new adapter is built from this page's rows alone.
					if(MealOrderUserActivity.this.pageNumber == 1){
						mListView.setPullLoadEnable(true);
						
						// Fewer than 5 rows on page 1 keeps load-more off, for example 3 rows,
						// even though a page holds up to 20.
						if(tempOrders.size() < 5){
							mListView.setPullLoadEnable(false);
						}
						
						MealOrderUserActivity.this.totalPage = orderList.getTotalPage();
						orderUserAdapter = new OrderUserAdapter(mContext,tempOrders);
						mListView.setAdapter(orderUserAdapter);
					}else{
						orderUserAdapter.setPlaceOrders(orderUsers);
						orderUserAdapter.notifyDataSetChanged();
					}
					
					// When this was the last page, for example page 3 of 3, load-more is switched
					// off.
					if(MealOrderUserActivity.this.pageNumber == totalPage){
						mListView.setPullLoadEnable(false);
					}
				}
			},"正在加载");
		}
	}
}
