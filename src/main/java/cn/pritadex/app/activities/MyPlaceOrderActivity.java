/*
 * Lists a user's orders in an XListView, paged from the server and filtered by an order type
 * chosen from a dialog in the header. Choosing a type sets orderType and calls onRefresh, which
 * resets pageNumber to 1 so loadOrders fetches the first page of that type. onLoadMore asks for
 * the next page. Each response is added to orders, which is cleared on a first page, and tapping a
 * row opens that order's detail screen. Load-more is on only after a first page of at least five
 * orders and is switched off on the last page.
 */
package cn.pritadex.app.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import cn.pritadex.app.R;
import cn.pritadex.app.adapters.MyPlaceOrderAdapter;
import cn.pritadex.app.bean.PlaceOrder;
import cn.pritadex.app.bean.PlaceOrderList;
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

@EActivity(R.layout.activity_my_place_order)
public class MyPlaceOrderActivity extends BaseActivity implements XListView.IXListViewListener {

	@Extra
	String userid;

	@ViewById
	HeadView headView;
	@ViewById
	XListView mListView;

	private List<PlaceOrder> orders;

	private MyPlaceOrderAdapter orderAdapter;

	private int totalPage = 0;
	private int pageNumber = 1;
	private int pageSize = 20;
	/**
	 * Sent as the type parameter; 1 matches the first dialog entry, so the screen opens on that
	 * kind of order.
	 */
	private int orderType = 1;

	@AfterViews
	public void initView() {
		orders = new ArrayList<PlaceOrder>();
		if (userid.equals(UserHelper.getInstance(mContext).getUserId())) {
			headView.setTitle("我的订单");
		} else {
			headView.setTitle("TA的订单");
		}

		headView.showFilter();
		headView.findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] orderTypes = { "食客订单", "厨师订单" };
				Dialog alertDialog = new AlertDialog.Builder(mContext)
						.setTitle("订单类型")
						.setItems(orderTypes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The dialog index is zero-based while the request's type
										// starts at 1, so picking the second entry sends 2.
										orderType = which + 1;
										onRefresh();
									}
								}).create();
				alertDialog.show();
			}
		});
		
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(false);
		// Both gestures start off; only a first-page response enables load-more, and refreshing
		// happens only through the filter dialog.
		mListView.setPullRefreshEnable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's position is one ahead of the orders index, so position 1 opens
				// orders.get(0).
				OrderDetailActivity_.intent(mContext).extra("mOrder", orders.get(position-1)).start();
			}
		});

		loadOrders();
	}

	@Override
	public void onRefresh() {
		pageNumber = 1;
		loadOrders();
	}

	@Override
	public void onLoadMore() {
		pageNumber++;
		loadOrders();
	}

	private void loadOrders() {
		if (!DeviceUtil.isNetworkAvailable(mContext)) {
			UIHelper.toastMessage(mContext, R.string.network_not_connected);
			if (pageNumber > 1) {
				pageNumber--; // the next load more asks for the page not loaded
			}
		} else {
			RequestParams params = new RequestParams();
			params.put("pageNumber", pageNumber + "");
			params.put("pageSize", pageSize + "");
			// Included in every request, so a load-more keeps the filter that fetched page 1.
			params.put("type", orderType + "");
			params.put("userid", userid);
			AsyncTaskUtil.doPost(mContext, "http://www.diner.example/api/order/list", params,
					new AsyncTaskUtil.Callback() {
						@Override
						public void postResult(ResultHelper result) {
							PlaceOrderList orderList = result.parseObj(PlaceOrderList.class);
							List<PlaceOrder> tempOrders = orderList.getList();
							// a first page replaces the orders of an earlier filter
							if (pageNumber == 1) {
								orders.clear();
							}
							orders.addAll(tempOrders);
							if (pageNumber == 1) { // 下拉刷新
								mListView.setPullLoadEnable(true);
								if (tempOrders.size() < 5) {
									mListView.setPullLoadEnable(false);
								}
								// totalPage is reset with each first page, so switching filter
								// picks up that type's page count.
								totalPage = orderList.getTotalPage();
								orderAdapter = new MyPlaceOrderAdapter(mContext, tempOrders);
								mListView.setAdapter(orderAdapter);
							} else { // 加载更多
								orderAdapter.setOrders(orders);
								orderAdapter.notifyDataSetChanged();
							}

							// With totalPage 1, for example, the first response disables load-more
							// right after it was enabled.
							if (pageNumber == totalPage) {
								mListView.setPullLoadEnable(false);
							}
						}
					}, "正在加载");
		}
	}
}
