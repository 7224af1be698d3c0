/*
 * Settings screen whose rows open the about and contact web pages, the feedback form and the app's
 * store listing. It also shows the version name and has a logout button.
 */
package cn.pritadex.app.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.utils.DeviceUtil;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.views.HeadView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
	@ViewById
    HeadView headView;
	
	@ViewById
	TextView aboutTv,suggestTv,reviewTv,contactTv,versionTv;
	@ViewById
	Button btnLogout;
	
	@AfterViews
	void init() {
		headView.setTitle("设置");
		versionTv.setText(DeviceUtil.getVersionName(mContext));
	}
	@Click
	void aboutTv(View view){
		// Passes the page address under the "website" extra and its heading under "title".
		WebviewActivity_.intent(mContext).extra("website", "http://www.dinner-app.example/help/about").extra("title", "关于").start();
	}
	@Click
	void suggestTv(View view){
		SuggestActivity_.intent(mContext).start();
	}
	@Click
	void reviewTv(View view){
		DeviceUtil.gotoMarket(mContext, "cn.pritadex.app");
	}
	@Click
	void contactTv(View view){
		WebviewActivity_.intent(mContext).extra("website","http://www.dinner-app.example/help/contact").extra("title", "联系我们").start();
	}
	@Click
	void btnLogout(View view){
		// Logout runs before any screen closes; if PersonalProfileActivity.instance is null or
		// finishing it throws, the exception is swallowed and the user stays logged out.
		UserHelper.getInstance(mContext).logout();
		try
		{
			finish();
			PersonalProfileActivity.instance.finish();
		}catch(Exception e){}
		
	}
}
