/*
 * Lists a user's credit records page by page, 20 rows per request. initView turns both pull
 * gestures off and loads page 1. onLoadMore advances pageNumber and onRefresh resets it to 1, and
 * both go through loadRecords. Its callback grows records, sets up the adapter on page 1, and
 * turns load-more off on the last page. pageNumber, totalPage, records and creditAdapter are
 * shared across these calls.
 */
package cn.pritadex.app.activities;

import cn.pritadex.app.R;
import cn.pritadex.app.adapters.CreditInoutAdapter;
import cn.pritadex.app.bean.CreditRecord;
import cn.pritadex.app.bean.CreditRecordList;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.views.HeadView;
import cn.pritadex.app.views.XListView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_message)
public class CreditInoutActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewById
	HeadView headView;

	@ViewById
	XListView mListView;

	@Extra
	String userid;

	private CreditInoutAdapter creditAdapter;
	/**
	 * Every page received so far, appended in the order it arrives.
	 */
	private List<CreditRecord> records;

	private int totalPage = 0;
	private int pageNumber = 1;
	private int pageSize = 20;

	@AfterViews
	public void initView() {
		records = new ArrayList<CreditRecord>();
		headView.setTitle("积分记录");

		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);

		loadRecords();
	}

	@Override
	public void onRefresh() {
		pageNumber = 1;
		loadRecords();
	}

	@Override
	public void onLoadMore() {
		pageNumber++;
		loadRecords();
	}

	private void loadRecords() {
		RequestParams params = new RequestParams();
		params.put("pageNumber", pageNumber + "");
		params.put("pageSize", pageSize + "");
		params.put("userid", userid);

		AsyncTaskUtil.doPost(mContext, "http://www.mealhost.example/api/credit/list", params, new AsyncTaskUtil.Callback() {
			@Override
			public void postResult(ResultHelper result) {
				CreditRecordList recordList = result.parseObj(CreditRecordList.class);
				List<CreditRecord> tempRecords = recordList.getList();
				// Page 1 gives the adapter that page's own list, while later pages swap in the
				// whole records list. With 20 rows per page, page 2 grows records to 40, and the
				// adapter then shows all 40.
				records.addAll(tempRecords);

				if (pageNumber == 1) {
					// Load-more opens only when the first page holds 5 or more rows.
					mListView.setPullLoadEnable(tempRecords.size() >= 5);
					totalPage = recordList.getTotalPage();
					creditAdapter = new CreditInoutAdapter(mContext, tempRecords);
					mListView.setAdapter(creditAdapter);
				} else {
					creditAdapter.setCreditRecords(records);
					creditAdapter.notifyDataSetChanged();
				}

				// totalPage is read from page 1 only. With totalPage 3, loading page 3 turns
				// load-more off; with totalPage 1, it goes off right after the first load.
				if (pageNumber == totalPage) {
					mListView.setPullLoadEnable(false);
				}
			}
		}, "正在加载");
	}
}
