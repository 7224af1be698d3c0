package cn.pritadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pritadex.app.activities.CreditInoutActivity_;
import cn.pritadex.app.activities.LoginActivity_;
import cn.pritadex.app.activities.MealDetailActivity_;
import cn.pritadex.app.activities.MealOrderUserActivity_;
import cn.pritadex.app.activities.MyLikeMealActivity_;
import cn.pritadex.app.activities.MyMealActivity_;
import cn.pritadex.app.activities.OrderDetailActivity_;
import cn.pritadex.app.activities.MyPlaceOrderActivity_;
import cn.pritadex.app.activities.PersonalProfileActivity_;
import cn.pritadex.app.activities.PlaceOrderActivity_;
import cn.pritadex.app.activities.RechargeActivity_;
import cn.pritadex.app.bean.Meal;
import cn.pritadex.app.bean.PlaceOrder;
import cn.pritadex.app.bean.User;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderJobsTest extends AppTest {

    /** A host's meal with one picture, made through a multipart meal/add. */
    static Meal meal(User host, int price) throws Exception {
        // Names and values alternate in this array. The subject carries a newPhone() value, and
        // later tests search lists and details for that subject.
        String[] f = {"userid", host.getId(), "price", "" + price, "subject", "饭局" + newPhone(),
                "mealdate", "2030-01-01 18:00", "address", "北京", "totalnum", "5"};
        StringBuilder s = new StringBuilder();
        // Each step takes one name/value pair: f[i] is the field name and f[i + 1] its value. An
        // odd-length array would throw on the last value.
        for (int i = 0; i < f.length; i += 2) {
            // Each part is a "--b" delimiter line, a Content-Disposition header naming the field,
            // a blank line, then the value and CRLF.
            s.append("--b\r\nContent-Disposition: form-data; name=\"").append(f[i]).append("\"\r\n\r\n").append(f[i + 1]).append("\r\n");
        }
        // The only file part is src1, named a.jpg, whose body is the three bytes "jpg". Tests
        // later compare the meal's src1 address against what the screens show. "--b--" closes the
        // body.
        s.append("--b\r\nContent-Disposition: form-data; name=\"src1\"; filename=\"a.jpg\"\r\n\r\njpg\r\n--b--\r\n");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/api/meal/add").openConnection();
        c.setDoOutput(true);
        // The boundary "b" must match the "--b" delimiters written above, or the server cannot
        // split the fields.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        // With doOutput set, HttpURLConnection sends the body as a POST.
        c.getOutputStream().write(s.toString().getBytes("UTF-8"));
        // The \A delimiter makes the whole reply a single Scanner token. next() throws
        // NoSuchElementException if the body is empty.
        JSONObject a = JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        // The created meal sits under data.success. If either key is absent, getJSONObject returns
        // null and this line throws NullPointerException.
        return a.getJSONObject("data").getJSONObject("success").toJavaObject(Meal.class);
    }

    /**
     * Returns a brand-new user with the given credit, built from the test/credit reply rather than
     * from newUser's result, so the returned User includes the credit.
     */
    static User credited(int amount) throws Exception {
        User u = newUser();
        return ((JSONObject) api("test/credit", "userid", u.getId(), "amount", "" + amount)).toJavaObject(User.class);
    }

    /**
     * setup() takes the screen through create, start and resume, with the meal passed as the mMeal
     * extra.
     */
    static MealDetailActivity_ detail(Meal m) {
        return Robolectric.buildActivity(MealDetailActivity_.class,
                MealDetailActivity_.intent(RuntimeEnvironment.getApplication()).mMeal(m).get()).setup().get();
    }

    /** Texts and requested picture addresses of every view under v. */
    static String shown(View v) {
        StringBuilder s = new StringBuilder();
        if (v instanceof TextView) {
            s.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ImageView && v.getTag() instanceof String) {
            s.append(v.getTag()).append('|');
        }
        // The instanceof test in the condition stops the loop at once for views that are not
        // groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(shown(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /**
     * Polls until the flattened text under id contains text. It then returns that text so the
     * caller can check more pieces against it.
     */
    static String waitShown(final Activity a, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(a.findViewById(id)).contains(text);
            }
        });
        return shown(a.findViewById(id));
    }

    /** Waits until the profile screen has its user: its entries act only then. */
    static void loaded(final Activity a) throws Exception {
        // The field is looked up on the superclass because getDeclaredField searches only the
        // class itself. Here mUser is declared by the activity that the generated _ class extends,
        // so the lookup on a.getClass() would throw NoSuchFieldException.
        final Field f = a.getClass().getSuperclass().getDeclaredField("mUser");
        f.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return f.get(a) != null;
            }
        });
    }

    /**
     * Waits for the user first, because a click that comes earlier does nothing. It then returns
     * the screen of class cls that the click started.
     */
    static <T extends Activity> T open(Activity from, int id, Class<T> cls) throws Exception {
        loaded(from);
        click(from, id);
        return next(from, cls);
    }

    static String text(Activity a, int id) {
        // Trims the text, so padded labels still compare equal to the bare words.
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    static PersonalProfileActivity_ profile() {
        return Robolectric.buildActivity(PersonalProfileActivity_.class).setup().get();
    }

    /** A diner with the given credit taps 预订 on the meal's detail. */
    static PlaceOrderActivity_ book(Meal m, int credit) throws Exception {
        // Logs in before the detail screen is built, so that both the detail and the booking
        // screen it opens see this diner's balance.
        login(credited(credit));
        MealDetailActivity_ d = detail(m);
        click(d, R.id.btnBook);
        return next(d, PlaceOrderActivity_.class);
    }

    @Test
    public void booksAMealWithEnoughCredit() throws Exception {
        Meal m = meal(newUser(), 10);
        PlaceOrderActivity_ p = book(m, 20); // exactly twice the price is enough
        assertEquals("去支付", text(p, R.id.btnPay));
        // Without the balance box ticked, the first tap only shows a toast and books nothing.
        click(p, R.id.btnPay);
        assertEquals("只能使用余额进行支付", ShadowToast.getTextOfLatestToast());
        ((CheckBox) p.findViewById(R.id.cbUseBalance)).setChecked(true);
        // With the box ticked, the booking goes through, the success toast appears and the screen
        // finishes.
        click(p, R.id.btnPay);
        waitForToast("预订成功");
        assertTrue(p.isFinishing());
        // The new booking must then show in the diner's own order list under the meal's subject.
        MyPlaceOrderActivity_ o = open(profile(), R.id.btnOrder, MyPlaceOrderActivity_.class);
        waitShown(o, R.id.mListView, m.getSubject());
    }

    /** Quantity, price and total of the recharge screen. */
    static String amounts(Activity r) {
        // Flattens the quantity, price and total fields into one string, e.g. "5|25|25|" for five
        // units.
        return shown(r.findViewById(R.id.tvBuyNum)) + shown(r.findViewById(R.id.tvPrice)) + shown(r.findViewById(R.id.tvTotalPrice));
    }

    @Test
    public void rechargesWhenCreditFallsShort() throws Exception {
        PlaceOrderActivity_ p = book(meal(newUser(), 10), 19); // one short of twice the price
        assertEquals("去充值", text(p, R.id.btnPay));
        click(p, R.id.btnPay);
        RechargeActivity_ r = next(p, RechargeActivity_.class);
        // The recharge screen opens at 5 units costing 25, which is 5 per unit.
        assertEquals("5|25|25|", amounts(r));
        // Five taps from 5 give 4, 3, 2, 1 and then stay at 1, so the quantity never goes below
        // one.
        for (int i = 0; i < 5; i++) {
            click(r, R.id.btnMinus);
        }
        assertEquals("1|5|5|", amounts(r));
        click(r, R.id.btnPlus);
        assertEquals("2|10|10|", amounts(r));
        // A pay tap is expected to end in the 支付失败 toast.
        click(r, R.id.btnPay);
        waitForToast("支付失败");
    }

    @Test
    public void bookingScreenReadsTheBalanceAgainWhenItComesBack() throws Exception {
        User me = credited(20);
        ActivityController<PlaceOrderActivity_> p = Robolectric.buildActivity(PlaceOrderActivity_.class,
                PlaceOrderActivity_.intent(RuntimeEnvironment.getApplication()).mMeal(meal(newUser(), 10)).get()).setup();
        assertEquals("去充值", text(p.get(), R.id.btnPay)); // logged out: no balance yet
        // Being logged out, the booking screen itself starts the login screen.
        LoginActivity_ login = next(p.get(), LoginActivity_.class);
        AccountTest.type(login, R.id.login_no, me.getPhone());
        AccountTest.type(login, R.id.login_pwd, "123456");
        click(login, R.id.btn_login);
        waitForToast("登录成功");
        // Pausing and resuming makes the screen load the balance again. The 20 now present is
        // enough for a price of 10, so the button turns to 去支付.
        p.pause().resume();
        assertEquals("去支付", text(p.get(), R.id.btnPay));
    }

    @Test
    public void ordersLeadToTheirDetailPersonsMealAndBookingAgain() throws Exception {
        User host = newUser();
        Meal m = meal(host, 10);
        User me = credited(20);
        // The order and the like are made on the server before login, so the lists already contain
        // them when they first load.
        api("order", "mealid", m.getId(), "userid", me.getId());
        api("like/add", "objectid", m.getId(), "userid", me.getId(), "type", "1");
        login(me);
        PersonalProfileActivity_ pr = profile();
        MyLikeMealActivity_ l = open(pr, R.id.btnLike, MyLikeMealActivity_.class);
        // The liked-meal grid must show both the meal's picture address and its subject.
        assertTrue(waitShown(l, R.id.mGridView, m.getSrc1()).contains(m.getSubject()));
        MyPlaceOrderActivity_ o = open(pr, R.id.btnOrder, MyPlaceOrderActivity_.class);
        waitShown(o, R.id.mListView, m.getSubject());
        ListView list = (ListView) o.findViewById(R.id.mListView);
        // Taps child and position 1 of the list. The next step expects that tap to open this
        // order's detail.
        list.performItemClick(list.getChildAt(1), 1, 0);
        OrderDetailActivity_ od = next(o, OrderDetailActivity_.class);
        // Waits on the whole content view until the status 预订成功 appears, then checks the subject,
        // host name and picture in the same text.
        String s = waitShown(od, android.R.id.content, "预订成功");
        assertTrue(s, s.contains(m.getSubject()) && s.contains(host.getUsername()) && s.contains(m.getSrc1()));
        // The order detail has three entries: the diners list, which must name me; the picture,
        // which opens the meal; and the book button, which opens booking for the same meal.
        click(od, R.id.btnOrderPersons);
        waitShown(next(od, MealOrderUserActivity_.class), R.id.mListView, me.getUsername());
        click(od, R.id.ivMealPic);
        waitShown(next(od, MealDetailActivity_.class), R.id.mealSubject, m.getSubject());
        click(od, R.id.btnBook);
        assertEquals(m.getSubject(), text(next(od, PlaceOrderActivity_.class), R.id.tvMealSubject));

        login(host);
        pr = profile();
        MyMealActivity_ mm = open(pr, R.id.btnMeal, MyMealActivity_.class);
        assertTrue(waitShown(mm, R.id.mListView, m.getSrc1()).contains(m.getSubject()));
        // Each row of the host's meal list holds its own grid of pictures; this takes the grid in
        // the row at child 1.
        GridView pictures = (GridView) ((ListView) mm.findViewById(R.id.mListView)).getChildAt(1).findViewById(R.id.gvMealPics);
        View picture = pictures.getChildAt(0);
        // Centre of the first picture, in the grid's own coordinates.
        float x = picture.getLeft() + picture.getWidth() / 2f, y = picture.getTop() + picture.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sends a real down/up pair 50 ms apart, so the tap goes through the grid's touch handling
        // rather than a direct item call.
        pictures.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pictures.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tapped picture opens its meal
        assertEquals(m.getId(), ((Meal) next(mm, MealDetailActivity_.class).getIntent().getSerializableExtra("mMeal")).getId());
        o = open(pr, R.id.btnOrder, MyPlaceOrderActivity_.class);
        final ListView hosts = (ListView) o.findViewById(R.id.mListView);
        // Waits until the adapter is set, so that the absence check below is made on a loaded list
        // and not on an empty one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hosts.getAdapter() != null;
            }
        });
        assertFalse(shown(hosts).contains(m.getSubject())); // not among the host's own bookings
        // Picking item 1 of the filter dialog switches the list to include the meal the host is
        // holding.
        o.findViewById(R.id.filter).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitShown(o, R.id.mListView, m.getSubject());
    }

    @Test
    public void finishedOrderShowsItsStatus() throws Exception {
        // The order is built locally with id "0" and stat 5. The server answers that the order
        // does not exist, but the status label still comes out as 交易完成.
        PlaceOrder o = new PlaceOrder();
        o.setId("0");
        o.setStat(5);
        OrderDetailActivity_ d = Robolectric.buildActivity(OrderDetailActivity_.class,
                OrderDetailActivity_.intent(RuntimeEnvironment.getApplication()).mOrder(o).get()).setup().get();
        waitForToast("订单不存在");
        assertEquals("交易完成", text(d, R.id.orderStatus));
    }

    @Test
    public void creditRecordsShowBothWays() throws Exception {
        Meal m = meal(newUser(), 10);
        User me = credited(30);
        // Credit of 30 and a meal priced 10: booking takes 20, which is twice the price.
        api("order", "mealid", m.getId(), "userid", me.getId());
        login(me);
        CreditInoutActivity_ c = open(profile(), R.id.btnCredit, CreditInoutActivity_.class);
        String s = waitShown(c, R.id.mListView, "充值|30|");
        // (?s) lets .* cross line breaks. The record must read "预订 subject", then -20, then a
        // yyyy-mm-dd date followed by a space.
        assertTrue(s, s.matches("(?s).*\\|预订 " + m.getSubject() + "\\|-20\\|\\d{4}-\\d\\d-\\d\\d .*"));
    }
}
