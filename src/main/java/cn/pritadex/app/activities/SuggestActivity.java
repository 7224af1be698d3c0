/*
 * Sends the text the user typed to the server as feedback, along with their phone number and a
 * fixed device code. The screen closes once the server reports success.
 */
package cn.pritadex.app.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pritadex.app.R;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.DeviceUtil;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.views.HeadView;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.activity_suggest)
public class SuggestActivity extends BaseActivity {
	@ViewById
	HeadView headView;
	@ViewById
	Button btnPub;
	@ViewById
	EditText etContent;
	
	@AfterViews
	void init(){
		headView.setTitle("意见反馈");
	}
	@Click
	void btnPub(View view){
		String content=etContent.getText().toString();
		// Empty text stops here with a thank-you toast and no request.
		if(StringUtils.isEmpty(content)){
			UIHelper.toastMessage(mContext, "谢谢您提供的意见");
			return;
		}
		if(!DeviceUtil.isNetworkAvailable(mContext)){
			UIHelper.toastMessage(mContext, R.string.network_not_connected);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("content",content);
		// Prefixing with an empty string turns the phone number into text whatever its type.
		params.put("phone",""+UserHelper.getInstance(mContext).getPhoneNo());
		params.put("device","2");
		AsyncTaskUtil.doPost(mContext, "https://www.dinner-app.example/api/feedback/add", params, new AsyncTaskUtil.Callback() {
			@Override
			public void postResult(ResultHelper result) {
				// On failure nothing is shown here and the screen stays open, so the text can be
				// sent again.
				if(result.isSuccess()){
					UIHelper.toastMessage(mContext, result.getData().getSuccess());
					finish();
				}
			}
		}, "正在提交");
		
	}

}
