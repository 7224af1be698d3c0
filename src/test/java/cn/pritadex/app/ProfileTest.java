/*
 * Checks the personal profile screen and the screens it opens. Follows and a login are set up
 * through the server. The tests assert the profile's counts and which screen, userid and flag each
 * entry starts. They edit the name, sex and avatar, the avatar using a real JPEG passed through
 * the crop screen, and confirm each change on the server. They also send every edit-field flag to
 * check the key it is stored under, and walk the settings screen through version, feedback, market
 * link and logout.
 */
package cn.pritadex.app;

import static cn.pritadex.app.AccountTest.text;
import static cn.pritadex.app.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.DatePicker;

import cn.pritadex.app.activities.*;
import cn.pritadex.app.bean.User;
import cn.pritadex.app.utils.PreferenceUtil;
import cn.pritadex.app.utils.UserHelper;

import com.alibaba.fastjson.JSONObject;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    private static JSONObject onServer(User u) throws Exception {
        // Reads the user's details without a login_id, which is enough for the stored profile
        // fields.
        return (JSONObject) api("user/detail", "current_id", u.getId());
    }

    private static void follow(User from, User to, String how) throws Exception {
        api("relation/" + how, "userid", from.getId(), "objectid", to.getId());
    }

    private static PersonalProfileActivity_ profile() {
        return Robolectric.buildActivity(PersonalProfileActivity_.class).setup().get();
    }

    /** Clicks until the screen starts another one (its entries wait for the user's details). */
    private static void clickUntilStarted(final Activity a, final int id) throws Exception {
        // The click is inside the poll, because clicks made before the user's details load start
        // nothing. peek leaves the intent in place for next() to take, and polling stops after the
        // first start.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                click(a, id);
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
    }

    @Test
    public void profileShowsCountsAndOpensItsEntries() throws Exception {
        User me = login(newUser());
        User a = newUser();
        User b = newUser();
        // me follows a, and both a and b follow me. a's unfollow cancels its first follow, so the
        // expected counts are 1 in focus and 2 fans. Three follow calls target me (a, b, a again),
        // which matches the message count of 3.
        follow(me, a, "follow");
        follow(a, me, "follow");
        follow(b, me, "follow");
        follow(a, me, "unfollow");
        follow(a, me, "follow");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        click(main, R.id.personalProfile);
        final PersonalProfileActivity_ p = next(main, PersonalProfileActivity_.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls on the message count because the counts fill in asynchronously.
                return text(p, R.id.tvMessageNum).equals("3");
            }
        });
        assertEquals("1", text(p, R.id.tvFocusNum));
        assertEquals("2", text(p, R.id.tvFollowedNum));
        int[] ids = {R.id.btnSetting, R.id.btnMeal, R.id.btnMenu, R.id.btnCredit, R.id.btnLike, R.id.btnOrder,
            R.id.btnFocusLy, R.id.btnFollowedLy, R.id.btnMessageLy, R.id.userAvatar};
        Class<?>[] screens = {SettingActivity_.class, MyMealActivity_.class, MyMealMenuActivity_.class,
            CreditInoutActivity_.class, MyLikeMealActivity_.class, MyPlaceOrderActivity_.class, MyFocusActivity_.class,
            MyFocusActivity_.class, MessageActivity_.class, PersonalInfoActivity_.class};
        String[] flags = {null, null, null, null, null, null, "focus", "followed", "followed", null};
        for (int i = 0; i < ids.length; i++) {
            click(p, ids[i]);
            Intent started = shadowOf(p).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the entries at indices 1 to 7, meal through fans, carry my userid. Settings,
            // messages and avatar carry none.
            assertEquals(i > 0 && i < 8 ? me.getId() : null, started.getStringExtra("userid"));
            assertEquals(flags[i], started.getStringExtra("flag"));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void personalInfoEditsNameSexAndAvatar() throws Exception {
        final User me = login(newUser());
        PersonalProfileActivity_ p = profile();
        clickUntilStarted(p, R.id.userAvatar);
        PersonalInfoActivity_ info = next(p, PersonalInfoActivity_.class);
        assertEquals(me.getUsername(), text(info, R.id.tvName));
        click(info, R.id.btnName);
        EditSelfInfoActivity_ edit = next(info, EditSelfInfoActivity_.class);
        assertEquals(me.getUsername(), text(edit, R.id.etName));
        type(edit, R.id.etName, "新名字");
        click(edit, R.id.save);
        waitForToast("数据更新成功");
        assertTrue(edit.isFinishing());
        assertEquals("新名字", onServer(me).getString("username"));

        click(info, R.id.btnSex);
        // The sex dialog's female option updates the label at once, while the server copy is
        // polled for.
        ShadowDialog.getLatestDialog().findViewById(R.id.sexFemale).performClick();
        assertEquals("女", text(info, R.id.tvSex));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "女".equals(onServer(me).getString("gender"));
            }
        });

        // The avatar entry asks for content with GET_CONTENT. The test answers with the file URI
        // of a real 800x600 JPEG, which makes the screen start the crop screen.
        click(info, R.id.btnAvatar);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        final ActivityController<CropImageActivity> c = Robolectric.buildActivity(CropImageActivity.class, crop).setup();
        // done does nothing until the picture is loaded; then it saves behind a progress dialog
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                click(c.get(), R.id.btn_done);
                return c.get().isFinishing() && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Hands the crop screen's own result code and intent back to the info screen, which then
        // uploads the picture.
        shadowOf(info).receiveResult(crop, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        c.destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return onServer(me).getString("avatar").startsWith("http://");
            }
        });
    }

    @Test
    public void editScreenSendsEachFieldUnderItsName() throws Exception {
        User me = login(newUser());
        // flags and keys run in step, so flag i must be stored under keys[i]. fields covers only
        // the first six entries.
        String[] flags = {"job", "income", "taste", "address", "disc", "constellation", "birthdate"};
        int[] fields = {R.id.etJob, R.id.etIncome, R.id.etTaste, R.id.etAddress, R.id.etDisc, R.id.etConstellation};
        String[] keys = {"career", "income", "taste", "address", "discription", "constellatory", "birthday"};
        for (int i = 0; i < flags.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditSelfInfoActivity_.class)
                    .putExtra("flag", flags[i]).putExtra("extra", "");
            EditSelfInfoActivity_ e = Robolectric.buildActivity(EditSelfInfoActivity_.class, intent).setup().get();
            // The seventh flag, birthdate, uses the DatePicker. Its month is zero-based, so
            // updateDate(1990, 4, 6) is stored as "1990-5-6".
            if (i < fields.length) {
                type(e, fields[i], "值" + i);
            } else {
                ((DatePicker) e.findViewById(R.id.birthdate)).updateDate(1990, 4, 6);
            }
            // Clears the previous save's toast, so each wait matches this field's save.
            ShadowToast.reset();
            click(e, R.id.save);
            waitForToast("数据更新成功");
            assertEquals(i < fields.length ? "值" + i : "1990-5-6", onServer(me).getString(keys[i]));
        }
    }

    @Test
    public void settingsShowVersionTakeFeedbackAndLogOut() throws Exception {
        login(newUser());
        PersonalProfileActivity_ p = profile();
        clickUntilStarted(p, R.id.btnSetting);
        SettingActivity_ s = next(p, SettingActivity_.class);
        assertEquals("1.0", text(s, R.id.versionTv));
        click(s, R.id.suggestTv);
        SuggestActivity_ f = next(s, SuggestActivity_.class);
        // Publishing empty feedback only shows the thank-you toast. After text is typed, the
        // feedback is sent and the screen finishes.
        click(f, R.id.btnPub);
        assertEquals("谢谢您提供的意见", ShadowToast.getTextOfLatestToast());
        type(f, R.id.etContent, "菜很好吃");
        click(f, R.id.btnPub);
        waitForToast("感谢您的反馈");
        assertTrue(f.isFinishing());
        click(s, R.id.reviewTv);
        assertEquals("market://details?id=cn.pritadex.app", shadowOf(s).getNextStartedActivity().getDataString());
        // Logout finishes both settings and the profile, clears the login and empties the stored
        // user.uid.
        click(s, R.id.btnLogout);
        assertTrue(s.isFinishing());
        assertTrue(p.isFinishing());
        assertFalse(UserHelper.getInstance(s).isLogin());
        assertEquals("", PreferenceUtil.getPreferences(s, "user.uid"));
    }
}
