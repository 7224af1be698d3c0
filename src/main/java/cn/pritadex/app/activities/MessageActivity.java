/*
 * Lists messages for the logged-in user, 20 per page, from the tips list endpoint. initView turns
 * off pull-to-refresh and load-more and requests page 1. The callback appends each page to msges,
 * builds the adapter from page 1, and passes the accumulated list on later pages. Load-more is
 * enabled after page 1 only with at least 5 rows and is turned off once the loaded page equals
 * totalPage.
 */
package cn.pritadex.app.activities;

import cn.pritadex.app.R;
import cn.pritadex.app.adapters.MessageAdapter;
import cn.pritadex.app.bean.Message;
import cn.pritadex.app.bean.MessageList;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.views.HeadView;
import cn.pritadex.app.views.XListView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_message)
public class MessageActivity extends BaseActivity implements XListView.IXListViewListener{
	
	@ViewById
	HeadView headView;
	
	@ViewById
	XListView mListView;
	
	private MessageAdapter messageAdapter;
	private List<Message> msges;
	
	
	/**
	 * Set from the first page's response and stays 0 until then.
	 */
	private int totalPage = 0;
	private int pageNumber= 1;
	private int pageSize = 20;
	
	@AfterViews
	public void initView(){
		msges = new ArrayList<Message>();
		headView.setTitle("消息列表");
		
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		
		loadMessages();
	}
	@Override
	public void onRefresh() {
		this.pageNumber = 1;
		this.loadMessages();
	}
	/**
	 * Moves to the next page before requesting it. There is no network check here, so the request
	 * is always posted.
	 */
	@Override
	public void onLoadMore() {
		this.pageNumber++;
		this.loadMessages();
	}
	
	/**
	 * The user id comes from the logged-in user rather than from an extra.
	 */
	private void loadMessages(){
		RequestParams params = new RequestParams();
		params.put("pageNumber", pageNumber + "");
		params.put("pageSize", pageSize + "");
		params.put("userid",UserHelper.getInstance(mContext).getUserId());
		
		AsyncTaskUtil.doPost(mContext, "http://www.mealhost.example/api/tips/list", params, new AsyncTaskUtil.Callback() {
			@Override
			public void postResult(ResultHelper result) {
				MessageList messageList = result.parseObj(MessageList.class);
				List<Message> tempMessages = messageList.getList();
				// Every page is appended, page 1 included.
				msges.addAll(tempMessages);
				
				// The first page creates the adapter from this page's rows alone.
				if(MessageActivity.this.pageNumber == 1){
					mListView.setPullLoadEnable(true);
					
					// Fewer than 5 rows on page 1, for example 4, keeps load-more off.
					if(tempMessages.size() < 5){
						mListView.setPullLoadEnable(false);
					}
					
					MessageActivity.this.totalPage = messageList.getTotalPage();
					messageAdapter = new MessageAdapter(mContext,tempMessages);
					mListView.setAdapter(messageAdapter);
				}else{
					messageAdapter.setMessages(msges);
					messageAdapter.notifyDataSetChanged();
				}
				
				// Reaching totalPage, for example page 2 of 2, turns load-more off.
				if(MessageActivity.this.pageNumber == totalPage){
					mListView.setPullLoadEnable(false);
				}
			}
		}, "正在加载");
	}
}
