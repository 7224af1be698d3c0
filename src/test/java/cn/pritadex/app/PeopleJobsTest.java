/*
 * Tests following between users: from another person's profile, from the fan and focus lists, and
 * through the message list. It reuses OrderJobsTest's helpers to make meals and open screens.
 * Relations are set up through api calls and checked on the server through follows. Screens are
 * checked through their first list row and the unfollow confirmation dialog.
 */
package cn.pritadex.app;

import static cn.pritadex.app.OrderJobsTest.loaded;
import static cn.pritadex.app.OrderJobsTest.meal;
import static cn.pritadex.app.OrderJobsTest.open;
import static cn.pritadex.app.OrderJobsTest.profile;
import static cn.pritadex.app.OrderJobsTest.shown;
import static cn.pritadex.app.OrderJobsTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.pritadex.app.activities.MealDetailActivity_;
import cn.pritadex.app.activities.MessageActivity_;
import cn.pritadex.app.activities.MyFocusActivity_;
import cn.pritadex.app.activities.MyLikeMealActivity_;
import cn.pritadex.app.activities.MyMealActivity_;
import cn.pritadex.app.activities.MyPlaceOrderActivity_;
import cn.pritadex.app.activities.OthersProfileInfoActivity_;
import cn.pritadex.app.activities.PersonalProfileActivity_;
import cn.pritadex.app.bean.Meal;
import cn.pritadex.app.bean.User;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PeopleJobsTest extends AppTest {

    static boolean follows(User a, User b) throws Exception {
        // Reads follow_me from b's details as seen by a. After a follows b, this test expects
        // true. fastjson's getBooleanValue gives false when the key is absent.
        return ((JSONObject) api("user/detail", "current_id", b.getId(), "login_id", a.getId())).getBooleanValue("follow_me");
    }

    /** The first row as the list shows it now. */
    static View row(Activity a) {
        // Runs pending main-thread work first, so the row read reflects the latest adapter change.
        // It then takes child 1, as the other list checks do.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) a.findViewById(R.id.mListView)).getChildAt(1);
    }

    static void confirm() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The unfollow question must be the one showing before its positive button is pressed.
        assertEquals("您确定要取消关注该用户吗?", shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void followsTheHostFromTheirProfile() throws Exception {
        User host = newUser();
        Meal m = meal(host, 10);
        User me = login(newUser());
        MealDetailActivity_ d = OrderJobsTest.detail(m);
        // Tapping the host's name on the meal detail opens the host's profile.
        click(d, R.id.tvUserName);
        OthersProfileInfoActivity_ p = next(d, OthersProfileInfoActivity_.class);
        // The focus button acts only after the profile's user has loaded.
        loaded(p);
        click(p, R.id.btnFocus);
        waitForToast("关注成功");
        assertTrue(p.findViewById(R.id.btnFocus).isSelected() && follows(me, host));
        // ids and to run in step: each entry on another person's profile must start its screen
        // with the host's userid. Both the focus and the fans entries go to MyFocusActivity_.
        // After the loop, in holds the intent from the last entry, the fans one.
        int[] ids = {R.id.btnMeal, R.id.btnLike, R.id.btnOrder, R.id.btnFocusLy, R.id.btnFollowedLy};
        Class<?>[] to = {MyMealActivity_.class, MyLikeMealActivity_.class, MyPlaceOrderActivity_.class,
            MyFocusActivity_.class, MyFocusActivity_.class};
        Intent in = null;
        for (int i = 0; i < ids.length; i++) {
            click(p, ids[i]);
            in = shadowOf(p).getNextStartedActivity();
            assertEquals(to[i].getName(), in.getComponent().getClassName());
            assertEquals(host.getId(), in.getStringExtra("userid"));
        }
        MyFocusActivity_ fans = Robolectric.buildActivity(MyFocusActivity_.class, in).setup().get();
        waitShown(fans, R.id.mListView, me.getUsername());
        // On the host's fan list, my own row shows no follow button.
        assertEquals(View.GONE, row(fans).findViewById(R.id.btnInteracteStatus).getVisibility());
        waitShown(open(profile(), R.id.btnFocusLy, MyFocusActivity_.class), R.id.mListView, host.getUsername());
        // Rebuilds the profile from the same intent, so the follow state is read fresh from the
        // server. Tapping again then unfollows without a dialog.
        p = Robolectric.buildActivity(OthersProfileInfoActivity_.class, p.getIntent()).setup().get();
        loaded(p);
        assertTrue(p.findViewById(R.id.btnFocus).isSelected());
        click(p, R.id.btnFocus);
        waitForToast("已取消关注");
        assertFalse(p.findViewById(R.id.btnFocus).isSelected() || follows(me, host));
    }

    @Test
    public void fansAreFollowedBackAndFocusUnfollowedFromTheirRows() throws Exception {
        User fan = newUser();
        User star = newUser();
        User me = newUser();
        api("relation/follow", "userid", fan.getId(), "objectid", me.getId());
        api("relation/follow", "userid", me.getId(), "objectid", star.getId());
        login(me);
        PersonalProfileActivity_ pr = profile();
        MyFocusActivity_ f = open(pr, R.id.btnFollowedLy, MyFocusActivity_.class);
        waitShown(f, R.id.mListView, fan.getUsername());
        // Following a fan back happens at once, with no dialog. A second tap on the same row asks
        // for confirmation before unfollowing.
        row(f).findViewById(R.id.btnInteracteStatus).performClick();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        waitForToast("关注成功");
        assertTrue(follows(me, fan));
        row(f).findViewById(R.id.btnInteracteStatus).performClick();
        confirm();
        waitForToast("已取消关注");
        assertFalse(follows(me, fan));
        // Tapping the avatar opens that fan's profile with the fan's id.
        row(f).findViewById(R.id.userAvatar).performClick();
        assertEquals(fan.getId(), next(f, OthersProfileInfoActivity_.class).getIntent().getStringExtra("userid"));

        MyFocusActivity_ s = open(pr, R.id.btnFocusLy, MyFocusActivity_.class);
        waitShown(s, R.id.mListView, star.getUsername());
        // Clears the earlier 已取消关注 toast, so the wait below matches only this unfollow.
        ShadowToast.reset();
        row(s).findViewById(R.id.btnInteracteStatus).performClick();
        confirm();
        waitForToast("已取消关注");
        // Unfollowing from the focus list also removes the person's row.
        assertFalse(follows(me, star) || shown(row(s)).contains(star.getUsername()));
    }

    @Test
    public void messagesTellOfFollowersAndBookings() throws Exception {
        User host = newUser();
        Meal m = meal(host, 10);
        User guest = OrderJobsTest.credited(20);
        // The guest follows first and books second.
        api("relation/follow", "userid", guest.getId(), "objectid", host.getId());
        api("order", "mealid", m.getId(), "userid", guest.getId());
        login(host);
        MessageActivity_ a = open(profile(), R.id.btnMessageLy, MessageActivity_.class);
        assertTrue(waitShown(a, R.id.mListView, "关注|").matches("(?s).*预订\\|.*关注\\|.*")); // newest first
    }
}
