/*
 * Runs login, registration and password reset by phone number on one screen, with a login panel
 * and a shared registration/reset panel. Opening that panel as register or reset sets
 * authCodeType, clears any earlier SMS record and toggles the matching buttons. btnAuthcode
 * requests a code, disables its button for a 60-second countdown, and on response records mSms and
 * the phone it was sent to. btnReg and btnResetPwd require that record and a matching phone before
 * posting. Each successful login, registration or reset saves the returned User and phone through
 * UserHelper and finishes the activity.
 */
package cn.pritadex.app.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pritadex.app.R;
import cn.pritadex.app.bean.Sms;
import cn.pritadex.app.bean.User;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.ImageUtil;
import cn.pritadex.app.utils.MD5Util;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.views.ClearEditText;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseFragmentActivity
{
    @ViewById
    View rootView;

    @ViewById(R.id.login_ly)
    View lyLogin;

    @ViewById(R.id.reg_ly)
    View lyReg;

    @ViewById(R.id.btn_login_ly)
    Button btnLoginLy;

    @ViewById(R.id.btn_reg_ly)
    Button btnRegLy;

    @ViewById(R.id.btn_login)
    Button btnLogin;

    @ViewById(R.id.btn_reg)
    Button btnReg;

    @ViewById(R.id.btn_user_agreement)
    Button btnUserAgreement;

    @ViewById
    View userAgreementLy;

    @ViewById
    Button btnAuthcode;

    @ViewById
    EditText regAuthcode;

    @ViewById
    Button btnForgetPwd;

    @ViewById
    Button btnResetPwd;

    @ViewById(R.id.login_no)
    ClearEditText loginNo;

    @ViewById(R.id.login_pwd)
    ClearEditText loginPwd;

    @ViewById(R.id.reg_no)
    ClearEditText regNo;

    @ViewById(R.id.reg_pwd)
    ClearEditText regPwd;

    /**
     * SMS record parsed from the send response; its id is posted as sms_id. Null until a send
     * response arrives, and reset to null whenever the register or reset panel is opened, so a
     * code from the other mode is not reused.
     */
    Sms mSms;

    /**
     * SMS type sent to the code endpoint: "1" when opened via btnRegLy, "2" via btnForgetPwd. It
     * stays null until one of those is clicked.
     */
    String authCodeType;

    /**
     * Phone number the current code was requested for. Registration and reset refuse to proceed if
     * the entered number differs.
     */
    String authPhoneNo;

    private TimeCount countDown;

    @AfterViews
    void initActivity()
    {
        // 60 000 ms total with a tick every 1000 ms, so the code button stays disabled for about a
        // minute, showing the remaining seconds.
        countDown = new TimeCount(60000,1000);
        Bitmap bg = ImageUtil.getLocalBitmap(mContext,R.drawable.reg_bg);
        rootView.setBackground(new BitmapDrawable(getResources(),bg));
    }

    @Click
    void btnLoginLy(View view)
    {
        lyLogin.setVisibility(View.VISIBLE);
        lyReg.setVisibility(View.INVISIBLE);
        // The active tab gets a white background and the other tab foreground_light; btnRegLy and
        // btnForgetPwd do the reverse.
        btnLoginLy.setBackgroundColor(getResources().getColor(R.color.white));
        btnRegLy.setBackgroundColor(getResources().getColor(R.color.foreground_light));

    }

    @Click
    void btnUserAgreement()
    {
        WebviewActivity_.intent(mContext).extra("website", "http://www.dinnerapp.example/user/service").extra("title", "用户协议").start();
    }

    @Click
    void btnRegLy(View view)
    {
        mSms = null;
        lyReg.setVisibility(View.VISIBLE);
        lyLogin.setVisibility(View.INVISIBLE);
        btnRegLy.setBackgroundColor(getResources().getColor(R.color.white));
        btnLoginLy.setBackgroundColor(getResources().getColor(R.color.foreground_light));
        // Register mode shows the register button and user agreement and hides the reset button;
        // btnForgetPwd sets the opposite.
        btnResetPwd.setVisibility(View.GONE);
        btnReg.setVisibility(View.VISIBLE);
        userAgreementLy.setVisibility(View.VISIBLE);
        authCodeType = "1";
    }

    @Click
    void btnForgetPwd(View view)
    {
        mSms = null;
        // Cancels any running countdown and re-enables the code button, so a reset code can be
        // requested at once even if a registration code was just sent.
        resetCountDown();
        lyReg.setVisibility(View.VISIBLE);
        lyLogin.setVisibility(View.INVISIBLE);
        btnRegLy.setBackgroundColor(getResources().getColor(R.color.white));
        btnLoginLy.setBackgroundColor(getResources().getColor(R.color.foreground_light));
        btnResetPwd.setVisibility(View.VISIBLE);
        btnReg.setVisibility(View.GONE);
        userAgreementLy.setVisibility(View.GONE);
        authCodeType = "2";
    }

    @Click
    void btnLogin(View view)
    {
        hideInputSoft();
        // Final so the callback can store the exact trimmed number that was submitted.
        final String phoneNo = loginNo.getText().toString().trim();
        String password = loginPwd.getText().toString().trim();

        // Checks run in order: both fields non-empty, then phone exactly 11 characters, then
        // password 6 to 12 characters. Only lengths are checked, not the characters. Each failure
        // shows a toast and sends nothing.
        if (!TextUtils.isEmpty(phoneNo)  && !TextUtils.isEmpty(password)) {
            if (phoneNo.length() != 11) {
                UIHelper.toastMessage(mContext, "请输入11位的手机号码");
                return;
            }else if(password.length() < 6 || password.length() > 12)
            {
                UIHelper.toastMessage(mContext,"密码错误");
                return;
            }
            else {
                RequestParams params = new RequestParams();
                params.put("login_name",phoneNo);
                // The password goes through MD5Util.pwd before being sent; the typed text itself
                // is never posted. Registration and reset hash the same way.
                params.put("password", MD5Util.pwd(password));
                AsyncTaskUtil.doPost(mContext, "https://www.dinnerapp.example/api/user/login", params, new AsyncTaskUtil.Callback() {
                    @Override
                    public void postResult(ResultHelper result)
                    {
                        // The parsed user and the login phone are stored in UserHelper before
                        // finish(), so the next screen sees a logged-in user.
                        User user = result.parseObj(User.class);
                        UserHelper.getInstance(mContext).saveUserInfo(user);
                        UserHelper.getInstance(mContext).setPhoneNo(phoneNo);
                        UIHelper.toastMessage(mContext,"登录成功");
                        finish();
                    }
                },"正在登录");
            }
        }
        else
        {
            UIHelper.toastMessage(mContext,"手机号或密码不能为空");
            return;
        }

    }

    @Click
    void btnReg()
    {
        hideInputSoft();
        final String phoneNo = regNo.getText().toString().trim();
        String password = regPwd.getText().toString().trim();
        String authCode = regAuthcode.getText().toString().trim();

        if (!TextUtils.isEmpty(phoneNo)  && !TextUtils.isEmpty(password)) {
            if (phoneNo.length() != 11) {
                UIHelper.toastMessage(mContext, "请输入11位的手机号码");
                return;
            }else if(password.length() < 6 || password.length() > 12)
            {
                UIHelper.toastMessage(mContext,"密码长度应为6-12位");
                return;
            }
            else
            {
                // Needs both an entered code and a completed send response. Without mSms there is
                // no sms_id to pair with the captcha.
                if(TextUtils.isEmpty(authCode) || mSms == null)
                {
                    UIHelper.toastMessage(mContext,"请输入正确的验证码");
                }
                else if(!phoneNo.equals(authPhoneNo))
                {
                    UIHelper.toastMessage(mContext,"请重新获取验证码");
                }
                else
                {
                    RequestParams params = new RequestParams();
                    params.put("login_name",phoneNo);
                    params.put("password", MD5Util.pwd(password));
                    params.put("captcha",authCode);
                    // sms_id tells the server which sent message the captcha belongs to.
                    params.put("sms_id",mSms.getSms_id());
                    params.put("device","2");
                    AsyncTaskUtil.doPost(mContext,"https://www.dinnerapp.example/api/user/regist",params,new AsyncTaskUtil.Callback(){
                        @Override
                        public void postResult(ResultHelper result)
                        {
                            User user = result.parseObj(User.class);
                            UserHelper.getInstance(mContext).saveUserInfo(user);
                            UserHelper.getInstance(mContext).setPhoneNo(phoneNo);
                            UIHelper.toastMessage(mContext, "注册成功");
                            finish();
                        }
                    },"正在注册" );
                }
            }
        }
        else
        {
            UIHelper.toastMessage(mContext,"手机号或密码不能为空");
            return;
        }
    }

    /**
     * Same validation and fields as btnReg, posted to the reset endpoint. On success it also
     * stores the returned user and phone, leaving the user logged in.
     */
    @Click
    void btnResetPwd()
    {
        hideInputSoft();
        final String phoneNo = regNo.getText().toString().trim();
        String password = regPwd.getText().toString().trim();
        String authCode = regAuthcode.getText().toString().trim();

        if (!TextUtils.isEmpty(phoneNo)  && !TextUtils.isEmpty(password)) {
            if (phoneNo.length() != 11) {
                UIHelper.toastMessage(mContext, "请输入11位的手机号码");
                return;
            }else if(password.length() < 6 || password.length() > 12)
            {
                UIHelper.toastMessage(mContext,"密码长度应为6-12位");
                return;
            }
            else
            {
                if(TextUtils.isEmpty(authCode) || mSms == null)
                {
                    UIHelper.toastMessage(mContext,"请输入正确的验证码");
                }
                else if(!phoneNo.equals(authPhoneNo))
                {
                    UIHelper.toastMessage(mContext,"请重新获取验证码");
                }
                else
                {
                    RequestParams params = new RequestParams();
                    params.put("login_name",phoneNo);
                    params.put("password", MD5Util.pwd(password));
                    params.put("captcha",authCode);
                    params.put("sms_id",mSms.getSms_id());
                    params.put("device","2");
                    AsyncTaskUtil.doPost(mContext,"https://www.dinnerapp.example/api/user/resetPassword",params,new AsyncTaskUtil.Callback(){
                        @Override
                        public void postResult(ResultHelper result)
                        {
                            User user = result.parseObj(User.class);
                            UserHelper.getInstance(mContext).saveUserInfo(user);
                            UserHelper.getInstance(mContext).setPhoneNo(phoneNo);
                            UIHelper.toastMessage(mContext,"密码重置成功");
                            finish();
                        }
                    });
                }
            }
        }
        else
        {
            UIHelper.toastMessage(mContext,"手机号或密码不能为空");
            return;
        }
    }

    @Click
    void btnAuthcode()
    {
        hideInputSoft();
        final String phoneNo = regNo.getText().toString().trim();

        // The button is disabled and the countdown started before the request is sent. Repeated
        // taps are blocked for the full minute whether or not the send succeeds.
        if (!TextUtils.isEmpty(phoneNo) && phoneNo.length() == 11)
        {
            btnAuthcode.setEnabled(false);
            btnAuthcode.setClickable(false);
            countDown.start();  //开始倒记时效果
            RequestParams params = new RequestParams();
            params.put("phone", phoneNo);
            params.put("type", authCodeType);  //1：注册；2：重置密码
            AsyncTaskUtil.doGet(mContext,"http://www.dinnerapp.example/api/sms/send",params, new AsyncTaskUtil.Callback() {
                @Override
                public void postResult(ResultHelper result)
                {
                    // Both values are set only when the response arrives. authPhoneNo takes the
                    // number captured at tap time, so editing the field afterwards makes the phone
                    // check fail.
                    authPhoneNo = phoneNo;
                    mSms = result.parseObj(Sms.class);
                }
            });
        }
        else
        {
            UIHelper.toastMessage(mContext,"请输入11位的手机号码");
            return;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Stops the timer before teardown so its ticks no longer update the button after the
        // activity is destroyed.
        countDown.cancel();
        super.onDestroy();
    }

    /**
     * Shared by btnForgetPwd and the timer's onFinish to restore the button's label and enabled
     * state.
     */
    private void resetCountDown()
    {
        countDown.cancel();
        btnAuthcode.setText("获取验证码");
        btnAuthcode.setEnabled(true);
        btnAuthcode.setClickable(true);
    }

    /**
     * 定义一个倒计时的内部类
     */
    protected class TimeCount extends CountDownTimer
    {
        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish()
        {// 计时完毕时触发
            resetCountDown();
        }

        @Override
        public void onTick(long millisUntilFinished)
        {// 计时过程显示
            // Integer division drops the fraction, so 59 400 ms left shows 59 seconds.
            btnAuthcode.setText("重新获取" + millisUntilFinished / 1000 + "s");
        }
    }
}
