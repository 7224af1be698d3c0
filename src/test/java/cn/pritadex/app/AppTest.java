package cn.pritadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.pritadex.app.bean.User;
import cn.pritadex.app.utils.MD5Util;
import cn.pritadex.app.utils.UserHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the stand-in API server runs for the whole run, each test starts
 * logged out, and helpers wait for the app's HTTP answers and follow its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServerLoggedOut() throws Exception {
        TestServer.ensureStarted();
        // UserHelper keeps its user in statics, which outlive each test's application
        setStatic(UserHelper.class, "instance", null);
        setStatic(UserHelper.class, "isLogin", false);
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds; the app's HTTP answers arrive from other threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the given toast. */
    static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Calls the stand-in server directly (for a test's own set-up) and returns its success part. */
    static Object api(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/api/" + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        JSONObject answer = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        assertEquals(answer.toString(), 1, answer.getIntValue("status"));
        return answer.getJSONObject("data").get("success");
    }

    static String newPhone() {
        return "139" + (10000000 + new Random().nextInt(89999999));
    }

    /** The code last texted to the phone, as its owner reads it (the server's test-only call). */
    static String textedCode(String phone) throws Exception {
        return (String) api("test/sms", "phone", phone);
    }

    /** A user registered on the server with password 123456. */
    static User newUser() throws Exception {
        String phone = newPhone();
        JSONObject sms = (JSONObject) api("sms/send", "phone", phone, "type", "1");
        JSONObject user = (JSONObject) api("user/regist", "login_name", phone, "password", MD5Util.pwd("123456"),
                "captcha", textedCode(phone), "sms_id", sms.getString("sms_id"), "device", "2");
        return user.toJavaObject(User.class);
    }

    /** Logs the user in as the login screen does, without going through it. */
    static User login(User user) {
        Activity any = Robolectric.buildActivity(Activity.class).create().get();
        UserHelper.getInstance(any).saveUserInfo(user);
        UserHelper.getInstance(any).setPhoneNo(user.getPhone());
        return user;
    }

    /** Starts the screen the given one started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
