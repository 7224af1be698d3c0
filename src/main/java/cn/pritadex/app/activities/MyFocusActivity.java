/*
 * Lists either the users someone follows or that person's followers, 20 per page. The flag extra
 * chooses both the title and the endpoint. The userid extra, compared with the logged-in user,
 * chooses "mine" or "theirs" titles and turns off follow-status display for other people. Paging
 * works like the other list screens: page 1 builds the adapter, later pages pass the accumulated
 * fans list, and load-more is turned off below 5 rows on page 1 or once the loaded page equals
 * totalPage.
 */
package cn.pritadex.app.activities;

import cn.pritadex.app.R;
import cn.pritadex.app.adapters.MyFocusAdapter;
import cn.pritadex.app.bean.Fan;
import cn.pritadex.app.bean.Fans;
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

@EActivity(R.layout.activity_my_focus)
public class MyFocusActivity extends BaseActivity implements XListView.IXListViewListener{
	
	@ViewById
	HeadView headView;
	
	@ViewById
	XListView mListView;
	
	@Extra
	String userid;
	@Extra
	String flag;
	
	private MyFocusAdapter focusAdapter;
	private List<Fan> fans;
	
	private int totalPage = 0;
	private int pageNumber= 1;
	private int pageSize = 20;
	
	/**
	 * Stays true only when the listed user is the logged-in user, and is passed to the adapter.
	 */
	private boolean shouldShowStatus = true;
	
	@AfterViews
	public void initView(){
		fans = new ArrayList<Fan>();
		// Only "focus" gives the following titles. Any other flag value, null included, gives the
		// follower titles.
		if("focus".equals(flag)){
			if(userid.equals(UserHelper.getInstance(mContext).getUserId())){
				headView.setTitle("我的关注");
			}else{
				headView.setTitle("TA的关注");
				shouldShowStatus = false;
			}
			
		}else{
			if(userid.equals(UserHelper.getInstance(mContext).getUserId())){
				headView.setTitle("我的粉丝");
			}else{
				headView.setTitle("TA的粉丝");
				shouldShowStatus = false;
			}
		}
		
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		
		loadFans();
	}
	@Override
	public void onRefresh() {
		this.pageNumber = 1;
		loadFans();
	}
	@Override
	public void onLoadMore() {
		this.pageNumber++;
		loadFans();
	}
	
	/**
	 * Offline, it only shows a toast and undoes the increment, so the same page is asked for again
	 * next time.
	 */
	private void loadFans(){

		if(!DeviceUtil.isNetworkAvailable(mContext)){
			UIHelper.toastMessage(mContext, R.string.network_not_connected);
			if (pageNumber > 1) {
				pageNumber--; // the next load more asks for the page not loaded
			}
		}else{			
			RequestParams params = new RequestParams();
			params.put("pageNumber", pageNumber + "");
			params.put("pageSize", pageSize + "");
			params.put("userid", userid);
			
			
			// The follow-list endpoint is used unless flag is exactly "followed". This check
			// differs from the title check in initView, which tests for "focus".
			String url = "http://www.mealhost.example/api/relation/followlist";
			if("followed".equals(flag)){
				url = "http://www.mealhost.example/api/relation/followedlist";
			}
			
			AsyncTaskUtil.doPost(mContext, url, params, new AsyncTaskUtil.Callback() {
	
				@Override
				public void postResult(ResultHelper result) {
					Fans fanList = result.parseObj(Fans.class);
					List<Fan> tempFans = fanList.getList();
					// Every page is appended, page 1 included.
					fans.addAll(tempFans);
					
					// The first page creates the adapter with this page's rows, the flag and the
					// status setting.
					if(MyFocusActivity.this.pageNumber == 1){
						mListView.setPullLoadEnable(true);
						
						// Fewer than 5 rows on page 1, for example 2, keeps load-more off.
						if(tempFans.size() < 5){
							mListView.setPullLoadEnable(false);
						}
						
						MyFocusActivity.this.totalPage = fanList.getTotalPage();
						focusAdapter = new MyFocusAdapter(mContext,tempFans,flag,shouldShowStatus);
						mListView.setAdapter(focusAdapter);
					}else{
						focusAdapter.setFans(fans);
						focusAdapter.notifyDataSetChanged();
					}
					
					// Once the loaded page equals totalPage, for example page 4 of 4, load-more is
					// turned off.
					if(MyFocusActivity.this.pageNumber == totalPage){
						mListView.setPullLoadEnable(false);
					}
				}
			}, "正在加载");
		}
	}
}
