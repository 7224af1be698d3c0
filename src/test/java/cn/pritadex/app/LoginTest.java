/*
 * Registers a user on the server, types the phone and password into the login screen and presses
 * login; it then checks the success toast, that the screen finishes, and that UserHelper now holds
 * the registered user's id.
 */
package cn.pritadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.pritadex.app.activities.LoginActivity_;
import cn.pritadex.app.bean.User;
import cn.pritadex.app.utils.UserHelper;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

    @Test
    public void logsInThroughTheServer() throws Exception {
        User user = newUser();
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.login_no)).setText(user.getPhone());
        ((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
        // The password typed is the plain 123456 that newUser registered in hashed form.
        click(login, R.id.btn_login);
        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        assertTrue(UserHelper.getInstance(login).isLogin());
        assertEquals(user.getId(), UserHelper.getInstance(login).getUserId());
    }
}
