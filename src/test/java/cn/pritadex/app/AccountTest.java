/*
 * Drives the login, registration and password-reset screens through Robolectric with helpers
 * inherited from AppTest, checking toasts, screen state and the stored login. Local validation
 * toasts at once, and submit captures that toast. Server replies come later and are awaited with
 * waitForToast. sentCode polls LoginActivity's private mSms field by reflection, then reads the
 * code through textedCode. UserHelper's saved login is checked to outlive startServerLoggedOut and
 * to be gone after clearUserInfo.
 */
package cn.pritadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.pritadex.app.activities.LoginActivity;
import cn.pritadex.app.activities.LoginActivity_;
import cn.pritadex.app.activities.MainActivity_;
import cn.pritadex.app.activities.PersonalProfileActivity_;
import cn.pritadex.app.activities.SettingActivity_;
import cn.pritadex.app.activities.WebviewActivity_;
import cn.pritadex.app.bean.User;
import cn.pritadex.app.utils.MD5Util;
import cn.pritadex.app.utils.UserHelper;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /**
     * setText also fires the field's TextWatchers, as typing would.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setup runs the activity through create, start, resume and visible, so it is ready for
     * clicks.
     */
    private static LoginActivity_ start() {
        return Robolectric.buildActivity(LoginActivity_.class).setup().get();
    }

    /** Taps the button; returns the toast it gave at once. */
    private static String submit(Activity a, int button) {
        // Reset first so an older toast is not mistaken for this tap's; null means the tap gave no
        // immediate toast.
        ShadowToast.reset();
        click(a, button);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String tryLogin(Activity a, String phone, String pwd) {
        type(a, R.id.login_no, phone);
        type(a, R.id.login_pwd, pwd);
        return submit(a, R.id.btn_login);
    }

    private static String fill(Activity a, String phone, String code, String pwd, int button) {
        type(a, R.id.reg_no, phone);
        type(a, R.id.regAuthcode, code);
        type(a, R.id.reg_pwd, pwd);
        return submit(a, button);
    }

    /** Taps the code button for the phone and returns the code once the server sent it. */
    private static String sentCode(final Activity a, String phone) throws Exception {
        type(a, R.id.reg_no, phone);
        click(a, R.id.btnAuthcode);
        // Reflection reaches the private mSms field; waitFor polls until it is non-null, the
        // test's sign that the code request has completed.
        final Field sms = LoginActivity.class.getDeclaredField("mSms");
        sms.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return sms.get(a) != null;
            }
        });
        return textedCode(phone);
    }

    @Test
    public void loginRefusesBadInputAndUnknownUsers() throws Exception {
        // Reaches login as a user does, from main through the profile screen, with next taking
        // each started activity.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        click(main, R.id.personalProfile);
        LoginActivity_ a = next(next(main, PersonalProfileActivity_.class), LoginActivity_.class);
        String phone = newPhone();
        // An empty phone, a 10-digit phone, and 5- or 13-character passwords are all refused
        // locally with an immediate toast. A valid phone with a 6-character password gets no toast
        // until the server answers.
        assertEquals("手机号或密码不能为空", tryLogin(a, "", "123456"));
        assertEquals("请输入11位的手机号码", tryLogin(a, "1391234567", "123456"));
        assertEquals("密码错误", tryLogin(a, phone, "12345"));
        assertEquals("密码错误", tryLogin(a, phone, "1234567890123"));
        assertNull(tryLogin(a, phone, "123456"));
        waitForToast("用户不存在");
        // A failed login keeps the screen open and stores no user.
        assertFalse(a.isFinishing());
        assertFalse(UserHelper.getInstance(a).isLogin());
        click(a, R.id.btn_reg_ly);
        // The code button checks the phone's length itself before sending any request.
        type(a, R.id.reg_no, "1391234567");
        assertEquals("请输入11位的手机号码", submit(a, R.id.btnAuthcode));
        // With a valid phone, a 5-character password is refused locally before any code is
        // checked.
        assertEquals("密码长度应为6-12位", fill(a, phone, "1", "12345", R.id.btn_reg));
        assertEquals("手机号或密码不能为空", fill(a, "", "1", "123456", R.id.btn_reg));
    }

    @Test
    public void registersWithTheSentCode() throws Exception {
        LoginActivity_ a = start();
        click(a, R.id.btn_reg_ly);
        String phone = newPhone();
        String code = sentCode(a, phone);
        // Right after the code arrives, the button shows the 60-second countdown and is disabled.
        assertEquals("重新获取60s", text(a, R.id.btnAuthcode));
        assertFalse(a.findViewById(R.id.btnAuthcode).isEnabled());
        // An empty code is refused locally.
        assertEquals("请输入正确的验证码", fill(a, phone, "", "123456", R.id.btn_reg));
        // This wrong code passes local checks, so the refusal arrives later as a toast from the
        // reply.
        assertNull(fill(a, phone, code + "1", "123456", R.id.btn_reg)); // the server checks the code
        waitForToast("验证码错误");
        // The right code paired with another phone is refused at once, before any request.
        assertEquals("请重新获取验证码", fill(a, newPhone(), code, "123456", R.id.btn_reg));
        fill(a, phone, code, "123456", R.id.btn_reg);
        waitForToast("注册成功");
        // Registering closes the screen and stores a login whose id matches what the API's login
        // returns below.
        assertTrue(a.isFinishing());
        // The password goes to the API as the MD5 hex from MD5Util.pwd.
        JSONObject user = (JSONObject) api("user/login", "login_name", phone, "password", MD5Util.pwd("123456"));
        assertTrue(UserHelper.getInstance(a).isLogin());
        assertEquals(user.getString("id"), UserHelper.getInstance(a).getUserId());
        // Advances the main looper's clock by 60 s so the countdown ends and the button label
        // resets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(a, R.id.btnAuthcode));
    }

    @Test
    public void resetPasswordReplacesTheOldOne() throws Exception {
        User user = newUser();
        LoginActivity_ a = start();
        click(a, R.id.btnForgetPwd);
        // Java evaluates arguments left to right, so sentCode types the phone and taps the code
        // button before fill types the rest.
        fill(a, user.getPhone(), sentCode(a, user.getPhone()), "654321", R.id.btnResetPwd);
        waitForToast("密码重置成功");
        // Opens a new login screen to try the old and the new passwords.
        a = start();
        tryLogin(a, user.getPhone(), "123456");
        // The old password is now refused by the server.
        waitForToast("密码错误");
        tryLogin(a, user.getPhone(), "654321");
        waitForToast("登录成功");
    }

    @Test
    public void userHelperKeepsTheSavedUserUntilCleared() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        User u = new User();
        u.setId("42");
        u.setPhone("13900000042");
        UserHelper.getInstance(a).saveUserInfo(u);
        startServerLoggedOut(); // forgets the statics, as a restarted app would
        // Still logged in after the statics are dropped, so UserHelper's data lives outside them.
        assertTrue(UserHelper.getInstance(a).isLogin());
        assertEquals("42", UserHelper.getInstance(a).getUserId());
        assertEquals("13900000042", UserHelper.getInstance(a).getPhoneNo());
        UserHelper.getInstance(a).clearUserInfo();
        assertFalse(UserHelper.getInstance(a).isLogin());
        // Cleared values read back as empty strings, not null.
        assertEquals("", UserHelper.getInstance(a).getPhoneNo());
        startServerLoggedOut();
        assertFalse(UserHelper.getInstance(a).isLogin());
        assertEquals("", UserHelper.getInstance(a).getUserId());
    }

    @Test
    public void webPagesShowTitleAndAddress() throws Exception {
        LoginActivity_ login = start();
        click(login, R.id.btn_reg_ly);
        // Each button opens WebviewActivity_ with a fixed title and address; web checks both.
        web(login, R.id.btn_user_agreement, "用户协议", "http://www.dinnerapp.example/user/service");
        SettingActivity_ s = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        web(s, R.id.aboutTv, "关于", "http://www.dinner-app.example/help/about");
        web(s, R.id.contactTv, "联系我们", "http://www.dinner-app.example/help/contact");
    }

    private static void web(Activity from, int button, String title, String url) {
        click(from, button);
        WebviewActivity_ w = next(from, WebviewActivity_.class);
        assertEquals(title, text(w, R.id.title));
        // ShadowWebView records the last URL passed to loadUrl without fetching it.
        assertEquals(url, shadowOf((android.webkit.WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
