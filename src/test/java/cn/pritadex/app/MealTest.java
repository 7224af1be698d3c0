/*
 * End-to-end tests of the meal screens, run against the API server that AppTest starts. Each test
 * logs in a user it has just registered, moves between screens with next/started/back on the
 * Robolectric shadows, and waits with waitFor for answers that arrive on other threads. publish()
 * drives the full publish form and returns the loaded detail, which most detail tests build on.
 * Pictures are JPEG files written into the emulated public Pictures folder before the picker
 * opens. Location values reach the app through shared preferences (saveSpot) or through a shadowed
 * last-known GPS fix (fix). PubMealActivity.mealMenus is a static list that the publish form, the
 * edit form and the menu chooser all share.
 */
package cn.pritadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pritadex.app.activities.*;
import cn.pritadex.app.adapters.MealLikeAdapter;
import cn.pritadex.app.adapters.MealMenuAdapter;
import cn.pritadex.app.adapters.MyMealAdapter;
import cn.pritadex.app.bean.ImageUrl;
import cn.pritadex.app.bean.Meal;
import cn.pritadex.app.bean.Specialty;
import cn.pritadex.app.bean.User;
import cn.pritadex.app.utils.LocationManager;
import cn.pritadex.app.utils.PreferenceUtil;
import cn.pritadex.app.utils.UserHelper;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MealTest extends AppTest {

    /**
     * PLACE is saved as the current location's address and is shown as the meal location; ADDRESS
     * is what the Geo shadow's geocoder returns.
     */
    static final String PLACE = "东城区东单三条", ADDRESS = "朝阳区三里屯路";
    // this test's own spot, so that nearby lists its meals first
    final double lat = 20 + Math.random() * 20, lng = 100 + Math.random() * 20;

    /**
     * Shadow used by tests configured with it: a geocoder reported as present that resolves any
     * coordinates to ADDRESS.
     */
    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and max, so the screen receives a single Address whose first
         * line is ADDRESS.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, ADDRESS);
            return Collections.singletonList(a);
        }
    }

    /**
     * Makes the server hold at least 40 meals, then checks the head bar, the first page's two
     * cells, and that moving near the end of the first 10 pages loads 10 more.
     */
    @Test
    public void homeShowsMealsTwoAPageAndLoadsTheNextPage() throws Exception {
        User u = newUser();
        // With pageSize 1 the page count equals the meal count; if 12 meals exist, the loop adds
        // 28 to reach 40.
        int count = ((JSONObject) api("meal/nearby", "pageNumber", "1", "pageSize", "1")).getIntValue("totalPage");
        for (int i = count; i < 40; i++) {
            api("meal/add", "userid", u.getId(), "subject", "家宴" + i, "price", "20");
        }
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        GridView page = firstPage(main);
        assertEquals("饭局", text(main, R.id.title));
        assertTrue(main.findViewById(R.id.pubMeal).isShown() && main.findViewById(R.id.personalProfile).isShown());
        assertEquals(2, page.getCount());
        Meal meal = (Meal) page.getItemAtPosition(1);
        // The second cell shows the subject and the price behind ￥, as carried by its Meal item.
        assertEquals(meal.getSubject(), text(page.getChildAt(1), R.id.tv_subject));
        assertEquals("￥" + meal.getPrice(), text(page.getChildAt(1), R.id.tv_price));
        final ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(10, pager.getAdapter().getCount());
        // Page 8 of 10 is close to the end, which starts the load of the next pages; waitFor then
        // expects 20.
        pager.setCurrentItem(8);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter().getCount() == 20;
            }
        });
    }

    /**
     * The meal published through the form opens in its detail with the published values, and its
     * owner sees the edit button.
     */
    @Test
    public void publishedMealOpensInItsDetail() throws Exception {
        User host = login(newUser());
        MealDetailActivity_ detail = publish(host);
        assertShows(detail, host);
        assertTrue(detail.findViewById(R.id.btnEditMeal).isShown());
    }

    /**
     * A second user finds the host's meal first on the home page, opens its detail without an
     * error toast, and follows its links to the host's profile, the bookers and the big menu
     * image.
     */
    @Test
    public void guestFindsTheMealNearbyAndItsDetailLeadsOn() throws Exception {
        User host = login(newUser());
        // publish() saved this test's spot in preferences, and those stay for the guest, so the
        // meal lies at 0.0km.
        Meal meal = meal(publish(host));
        // Switches to a fresh guest; the host's UserHelper statics are reset first.
        as(newUser());
        // Clears the toasts so that the zero count checked later covers only the opening of the
        // detail.
        ShadowToast.reset();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        View row = firstPage(main).getChildAt(0);
        assertEquals(meal.getSubject(), text(row, R.id.tv_subject));
        assertEquals("￥38", text(row, R.id.tv_price));
        assertEquals("0.0km", text(row, R.id.tv_distance));
        // The cell's image view carries as its tag the URL it loads, which is the meal's first
        // picture src1.
        assertEquals(meal.getSrc1(), row.findViewById(R.id.iv_image).getTag());
        // Remembers the current dialog so that loaded() waits for the dialog of the detail's own
        // load.
        Dialog before = ShadowDialog.getLatestDialog();
        ((GridView) row.getParent()).performItemClick(row, 0, 0);
        MealDetailActivity_ detail = next(main, MealDetailActivity_.class);
        loaded(before);
        assertEquals(0, ShadowToast.shownToastCount());
        assertShows(detail, host);
        // The edit button is shown to the owner only, so a guest does not see it.
        assertFalse(detail.findViewById(R.id.btnEditMeal).isShown());
        click(detail, R.id.tvUserName);
        // started() only reads the intent, so the detail stays the screen that the next tap comes
        // from.
        assertEquals(host.getId(), started(detail, OthersProfileInfoActivity_.class).getStringExtra("userid"));
        click(detail, R.id.toSeeBookPersons);
        assertEquals(meal.getId(), started(detail, MealOrderUserActivity_.class).getStringExtra("mealid"));
        ((GridView) detail.findViewById(R.id.mGridView)).performItemClick(null, 0, 0);
        // Every menu made by menu() has this description, and the big image shows it under the
        // picture.
        assertEquals("肥而不腻", text(shownImage(detail), R.id.tvDisc));
    }

    /**
     * Liking shows the success toast, selects the button and lists the meal under the user's
     * likes; a second tap unlikes it and clears the selection.
     */
    @Test
    public void likeTogglesAndListsTheMealUnderMyLikes() throws Exception {
        MealDetailActivity_ detail = guestDetail();
        click(detail, R.id.btnFavourite);
        waitForToast("收藏成功");
        assertTrue(detail.findViewById(R.id.btnFavourite).isSelected());
        // The likes screen takes the user id as an extra; here it is the logged-in guest's id,
        // read from UserHelper.
        Intent mine = MyLikeMealActivity_.intent(detail).extra("userid", UserHelper.getInstance(detail).getUserId()).get();
        PullToRefreshGridView likes = Robolectric.buildActivity(MyLikeMealActivity_.class, mine).setup().get()
                .findViewById(R.id.mGridView);
        waitCount(likes.getRefreshableView(), 1);
        assertEquals(meal(detail).getId(), ((Meal) likes.getRefreshableView().getItemAtPosition(0)).getId());
        click(detail, R.id.btnFavourite);
        waitForToast("已取消收藏");
        assertFalse(detail.findViewById(R.id.btnFavourite).isSelected());
    }

    /**
     * Sharing opens a chooser whose title is the meal subject, wrapping an ACTION_SEND intent with
     * the same subject and a text made of the description, a newline and a link ending in the
     * meal's id.
     */
    @Test
    public void shareOpensTheShareSheetWithTitleTextAndLink() throws Exception {
        MealDetailActivity_ detail = guestDetail();
        click(detail, R.id.btnShare);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("小聚", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("小聚", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("一起吃饭\nhttp://www.mealhost.example/meal/otherMeal?mealId=" + meal(detail).getId(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The chooser lists the newest menus first and toggles a menu on each tap; the form deletes a
     * menu from its long-press popup only after the confirmation dialog's positive button.
     */
    @Test
    public void chooserTogglesMenusAndTheFormDeletesOneAfterConfirming() throws Exception {
        User u = login(newUser());
        for (String s : new String[] {"甲", "乙", "丙"}) {
            // Created in this order, so the chooser lists 丙, 乙, 甲 at rows 0 to 2.
            menu(u, s);
        }
        PubMealActivity_ pub = Robolectric.buildActivity(PubMealActivity_.class).setup().get();
        click(pub, R.id.btnAddMenu);
        choose(pub, 3, R.id.confirmMealMenu, 0, 1, 2, 1); // newest first: 丙 乙 甲, 乙 untapped again
        ListView form = pub.findViewById(R.id.menuListview);
        assertEquals("丙甲", names(form));
        // Reopening the chooser shows 丙 and 甲 ticked; ticking 乙 and leaving through the back
        // button keeps the form's list unchanged.
        assertEquals("丙甲", tickAndLeave(pub));
        Meal meal = new Meal();
        // The edit screen gets a meal holding a copy of the static list, so it must show the same
        // ticks and keep its menus on back as the publish form does.
        meal.setSpecialties(new ArrayList<Specialty>(PubMealActivity.mealMenus));
        assertEquals("丙甲", tickAndLeave(Robolectric.buildActivity(EditMealActivity_.class,
                EditMealActivity_.intent(pub).extra("mMeal", meal).get()).setup().get()));
        // Lets the form's list lay out its rows, so getChildAt(0) below returns a view.
        shadowOf(Looper.getMainLooper()).idle();
        form.getOnItemLongClickListener().onItemLongClick(form, form.getChildAt(0), 0, 0);
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(0).performClick();
        // The popup's first entry only asks for confirmation, so nothing is removed yet.
        assertEquals("丙甲", names(form));
        ok();
        // Confirming removes the long-pressed first row, 丙, leaving 甲.
        assertEquals("甲", names(form));
    }

    @Test // after 加载更多: the chooser reloads from the first page, choices kept by id
    public void addsAMenuAndTheChooserShowsItOnReturn() throws Exception {
        // The chooser loads a first page of 20 menus; with 21 made, one is left for its load-more
        // footer.
        User u = login(newUser());
        for (int i = 0; i < 21; i++) {
            menu(u, "菜" + i);
        }
        PubMealActivity_ pub = Robolectric.buildActivity(PubMealActivity_.class).setup().get();
        click(pub, R.id.btnAddMenu);
        ActivityController<SelectMealMenusActivity_> chooser = Robolectric.buildActivity(
                SelectMealMenusActivity_.class, shadowOf(pub).getNextStartedActivity()).setup();
        ListView list = chooser.get().findViewById(R.id.mListView);
        // 20 menus plus a header and a footer row; ListView counts both of them.
        waitCount(list, 22);
        // Position 1 is the first menu after the header, the newest one, 菜20.
        list.performItemClick(null, 1, 0);
        ((ViewGroup) list.getAdapter().getView(21, null, list)).getChildAt(0).performClick();
        waitCount(list, 23);
        click(chooser.get(), R.id.btnAddNew);
        AddMealMenuActivity_ add = next(chooser.get(), AddMealMenuActivity_.class);
        type(add, R.id.etMealSubject, "乙");
        type(add, R.id.etMealIngredient, "豆腐");
        type(add, R.id.etMealDisc, "嫩");
        click(add, R.id.btnUploadPic);
        pick(add, 1);
        click(add, R.id.btnPub);
        waitForToast("菜单添加成功");
        assertTrue(add.isFinishing());
        // Pausing and resuming makes the chooser reload from its first page, so the count drops
        // back to 22 and the new menu comes first.
        chooser.pause().resume();
        waitCount(list, 22);
        // The new menu is at position 1, and 菜20, ticked before the reload, is at position 2; its
        // tick survives because choices are matched by id.
        Specialty added = (Specialty) list.getItemAtPosition(1), kept = (Specialty) list.getItemAtPosition(2);
        assertEquals("乙豆腐嫩", added.getSubject() + added.getIngredient() + added.getDiscription());
        assertTrue(added.getSrc1().endsWith(".jpg"));
        assertTrue(kept.isSelected() && !added.isSelected());
        list.performItemClick(null, 2, 0);
        list.performItemClick(null, 1, 0);
        click(chooser.get(), R.id.confirmMealMenu);
        // After unticking 菜20 and ticking the new menu, the form holds only the new menu.
        assertEquals(Collections.singletonList(added), PubMealActivity.mealMenus);
    }

    /**
     * Tapping their own menu in the detail opens the owner's menu editor, which shows the server's
     * current values; saving a new subject and picture updates the menu on the server.
     */
    @Test
    public void ownMenuTappedInTheDetailIsEdited() throws Exception {
        User host = login(newUser());
        MealDetailActivity_ detail = publish(host);
        String id = meal(detail).getSpecialties().get(0).getId();
        api("specialty/update", "id", id, "userid", host.getId(), "ingredient", "五花肉"); // shows once specialty/detail came
        ((GridView) detail.findViewById(R.id.mGridView)).performItemClick(null, 0, 0);
        final EditMealMenuActivity_ edit = next(detail, EditMealMenuActivity_.class);
        // The editor fills its fields from specialty/detail after opening, so the test waits for
        // the ingredient that was changed on the server.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(edit, R.id.etMealIngredient).equals("五花肉");
            }
        });
        type(edit, R.id.etMealSubject, "东坡肉");
        click(edit, R.id.btnUploadPic);
        pick(edit, 1);
        click(edit, R.id.btnPub);
        waitForToast("菜单更新成功");
        assertEquals("东坡肉", ((JSONObject) api("specialty/detail", "id", id)).getString("subject"));
    }

    /**
     * The edit screen opens with the published values; it refuses to save while a chosen picture
     * can't be read, then saves the title, one seat fewer, the new picture and the menu.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are really read
    public void ownerEditsTheMeal() throws Exception {
        User host = login(newUser());
        MealDetailActivity_ detail = publish(host);
        click(detail, R.id.btnEditMeal);
        EditMealActivity_ edit = next(detail, EditMealActivity_.class);
        assertEquals("周末家宴", text(edit, R.id.mealTitle));
        // publish() raised the seats once from the form's starting count, giving 6; btnMinus below
        // lowers it to 5.
        assertEquals("6", text(edit, R.id.tvMealPersonNum));
        assertEquals("红烧肉", names((ListView) edit.findViewById(R.id.menuListview)));
        type(edit, R.id.mealTitle, "周日家宴");
        click(edit, R.id.btnMinus);
        ((GridView) edit.findViewById(R.id.gvMealPics)).performItemClick(null, 0, 0);
        pick(edit, 1);
        // Overwrites the picked file with one byte that can't be decoded, after it was picked.
        picture(0, false);
        click(edit, R.id.btnPub); // nothing is sent without its picture
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        picture(0, true);
        click(edit, R.id.btnPub);
        waitForToast("饭局更新成功");
        JSONObject m = (JSONObject) api("meal/detail", "id", meal(detail).getId());
        // The server's meal now has the new title, 5 seats, one picture and the one menu.
        assertEquals("周日家宴 5 1 1", m.getString("subject") + " " + m.getString("totalnum") + " "
                + m.getJSONArray("imgs").size() + " " + m.getJSONArray("specialties").size());
    }

    /**
     * The meal's own menus show 1; the user's menus page 20 at a time, and a load more adds the
     * 21st and turns off the pull mode; tapping the owner's oldest menu opens its editor.
     */
    @Test
    public void menusOfAMealAndOfAUserWithLoadMore() throws Exception {
        User host = login(newUser());
        MealDetailActivity_ detail = publish(host);
        click(detail, R.id.btnAllMenus);
        MyMealMenuActivity_ all = next(detail, MyMealMenuActivity_.class);
        assertEquals("全部菜单", text(all, R.id.title));
        assertEquals(1, ((PullToRefreshGridView) all.findViewById(R.id.mGridView)).getRefreshableView().getCount());
        for (int i = 0; i < 20; i++) {
            menu(host, "菜" + i);
        }
        final PersonalProfileActivity_ profile = Robolectric.buildActivity(PersonalProfileActivity_.class).setup().get();
        // The button is pressed again on each pass until it has started a screen.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                click(profile, R.id.btnMenu);
                return shadowOf(profile).peekNextStartedActivity() != null;
            }
        });
        MyMealMenuActivity_ mine = next(profile, MyMealMenuActivity_.class);
        PullToRefreshGridView grid = mine.findViewById(R.id.mGridView);
        waitCount(grid.getRefreshableView(), 20);
        // PULL_FROM_END offers a load more while a full page of 20 came back.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, grid.getMode());
        Field more = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        more.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener) more.get(grid)).onRefresh(grid);
        waitCount(grid.getRefreshableView(), 21);
        // The second page held fewer than 20, so no further pull is offered.
        assertEquals(PullToRefreshBase.Mode.DISABLED, grid.getMode());
        grid.getRefreshableView().performItemClick(null, 20, 0);
        // Position 20 is the oldest menu, 红烧肉 from publish(), and the editor receives it as the
        // mSpec extra.
        assertEquals("红烧肉", ((Specialty) started(mine, EditMealMenuActivity_.class).getSerializableExtra("mSpec")).getSubject());
    }

    /**
     * Tapping the second banner picture opens the big-image screen on that picture, which has no
     * description text.
     */
    @Test
    public void bannerOpensTheBigImagesAtTheTappedOne() throws Exception {
        MealDetailActivity_ detail = publish(login(newUser()));
        ViewPager banner = detail.findViewById(R.id.bannerViewPager);
        banner.setCurrentItem(1);
        // Lets the pager create the fragment of page 1, whose view is then tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ((Fragment) banner.getAdapter().instantiateItem(banner, 1)).getView().findViewById(R.id.bannerImage).performClick();
        View page = shownImage(detail);
        // The big image view is tagged with the URL it loads, which is the meal's second picture.
        assertEquals(meal(detail).getImgs().get(1).getUrl(), page.findViewById(R.id.gestureImageView).getTag());
        assertEquals("", text(page, R.id.tvDisc));
    }

    /**
     * The map opens on the saved spot and refuses to confirm before a point is picked; a long
     * press picks a point, names it through the geocoder and sends that address back to the form.
     */
    @Test
    @Config(shadows = Geo.class)
    public void mapLongPressReturnsTheAddress() throws Exception {
        login(newUser());
        saveSpot();
        PubMealActivity_ pub = Robolectric.buildActivity(PubMealActivity_.class).setup().get();
        click(pub, R.id.btnMap);
        SelectMapPointActivity_ map = next(pub, SelectMapPointActivity_.class);
        MapView view = map.findViewById(R.id.mMapView);
        assertEquals(lat, view.getMap().getMapStatus().target.latitude, 1e-9);
        click(map, R.id.confirmMealMenu);
        assertEquals("请选择正确的地址", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // A point a quarter of the way in from the top-left corner; it lies north of the center,
        // so the new target latitude is larger.
        float x = view.getWidth() / 4f, y = view.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the looper's clock past the long-press timeout fires the long press before
        // ACTION_UP is sent.
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        waitForToast(ADDRESS);
        assertEquals(ADDRESS, text(map, R.id.tvAddress));
        assertTrue(view.getMap().getMapStatus().target.latitude > lat);
        click(map, R.id.confirmMealMenu);
        // Delivers the map's result to the form as the system would once the map finishes.
        back(pub, map);
        assertEquals(ADDRESS, text(pub, R.id.etMealAddress));
    }

    /**
     * A GPS fix is saved with its coordinates, geocoded address and accuracy; on a later request
     * the listener runs before the new fix is saved.
     */
    @Test
    @Config(shadows = Geo.class)
    public void locationFixIsReportedThenSaved() throws Exception {
        // Drops the LocationManager singleton so that this test's fix is read by a new instance.
        setStatic(LocationManager.class, "instance", null);
        fix(30.5, 114.25);
        SelectMapPointActivity_ map = Robolectric.buildActivity(SelectMapPointActivity_.class).setup().get();
        waitFor(saved("30.5"));
        LatLng shown = ((MapView) map.findViewById(R.id.mMapView)).getMap().getMapStatus().target;
        assertEquals("30.5 114.25", shown.latitude + " " + shown.longitude);
        // The saved radius 12.0 is the fix's accuracy of 12 metres.
        assertEquals("114.25 " + ADDRESS + " 12.0", pref("loc_longitude") + " " + pref("loc_address") + " " + pref("loc_radius"));
        fix(31.25, 121.5);
        final String[] seen = new String[1];
        LocationManager.init(map).requestLocation(new LocationManager.LocationResultListener() {
            public void onReceiveLocation(BDLocation location) {
                seen[0] = pref("loc_latitude");
            }
        });
        waitFor(saved("31.25"));
        // Inside the listener the saved latitude still held the first fix, 30.5, while afterwards
        // it became 31.25.
        assertEquals("30.5", seen[0]);
    }

    @Test // publish form rules
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishFormChecksInOrderAndPersonsStayAtLeastZero() throws Exception {
        login(newUser());
        PubMealActivity_ pub = Robolectric.buildActivity(PubMealActivity_.class).setup().get();
        // Six presses go past the starting count; the value stops at 0 and does not go negative.
        for (int i = 0; i < 6; i++) {
            click(pub, R.id.btnMinus);
        }
        assertEquals("0", text(pub, R.id.tvMealPersonNum));
        click(pub, R.id.btnPlus);
        assertEquals("1", text(pub, R.id.tvMealPersonNum));
        // Each press of publish shows the message of the first missing field; the loop then
        // supplies that field, so the next press moves on to the next message.
        String[] toasts = {"菜单不能为空", "请至少添加一张图片", "主题不能为空", "描述不能为空", "饭局地址不能为空", "价格不能为空", "请选择饭局时间"};
        int[] fields = {R.id.mealTitle, R.id.mealDiscription, R.id.etMealAddress, R.id.etMealPrice};
        for (int i = 0; i < toasts.length; i++) {
            click(pub, R.id.btnPub);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i == 0) {
                // Any entry in the shared static list passes the menu check.
                PubMealActivity.mealMenus.add(new Specialty());
            } else if (i == 1) {
                ((GridView) pub.findViewById(R.id.gvMealPics)).performItemClick(null, 0, 0);
                pick(pub, 1);
            } else if (i < 6) {
                // Passes i from 2 to 5 map to fields 0 to 3: title, description, address, price.
                type(pub, fields[i - 2], "1");
            }
        }
        // The time check is the last one; choosing a time here lets the press below reach the
        // picture upload.
        click(pub, R.id.selectTime);
        ok();
        picture(0, false);
        click(pub, R.id.btnPub); // a picture that can't be read stops the meal from going out without it
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
    }

    @Test // load more: a page asked for while the network is down is asked for again
    public void likesLoadTheSkippedPageOnceTheNetworkIsBack() throws Exception {
        // The host publishes 21 meals and the logged-in user likes each, so the likes screen has
        // one more than its first page of 20.
        User host = newUser(), me = login(newUser());
        for (int i = 0; i < 21; i++) {
            JSONObject m = (JSONObject) api("meal/add", "userid", host.getId(), "subject", "家宴" + i, "price", "20");
            api("like/add", "objectid", m.getString("id"), "userid", me.getId(), "type", "1");
        }
        Intent mine = MyLikeMealActivity_.intent(RuntimeEnvironment.getApplication()).extra("userid", me.getId()).get();
        PullToRefreshGridView likes = Robolectric.buildActivity(MyLikeMealActivity_.class, mine).setup().get()
                .findViewById(R.id.mGridView);
        waitCount(likes.getRefreshableView(), 20);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        Field more = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        more.setAccessible(true);
        // With no active network, the load more only shows the network toast; restoring it lets
        // the next load more fetch the 21st.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((PullToRefreshBase.OnRefreshListener) more.get(likes)).onRefresh(likes);
        assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(up);
        ((PullToRefreshBase.OnRefreshListener) more.get(likes)).onRefresh(likes);
        waitCount(likes.getRefreshableView(), 21);
    }

    @Test // a recycled row shows its own item only: no earlier description, no earlier pictures
    public void recycledRowsKeepNothingOfTheirLastItem() throws Exception {
        // Each adapter draws row 1 into the view recycled from row 0; row 0 had a description or
        // pictures, row 1 has none.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(a);
        Meal said = new Meal(), bare = new Meal();
        said.setDiscription("一起吃饭");
        said.setImgs(new ArrayList<ImageUrl>(Collections.singletonList(new ImageUrl("http://127.0.0.1/a.jpg", ""))));
        Specialty told = new Specialty(), plain = new Specialty();
        told.setDiscription("肥而不腻");
        BaseAdapter likes = new MealLikeAdapter(a, Arrays.asList(said, bare));
        BaseAdapter menus = new MealMenuAdapter(a, Arrays.asList(told, plain));
        BaseAdapter mine = new MyMealAdapter(a, Arrays.asList(said, bare));
        assertEquals("", text(likes.getView(1, likes.getView(0, null, parent), parent), R.id.tvDiscription));
        assertEquals("", text(menus.getView(1, menus.getView(0, null, parent), parent), R.id.tvDiscription));
        GridView pictures = mine.getView(1, mine.getView(0, null, parent), parent).findViewById(R.id.gvMealPics);
        // The recycled row's picture grid must be left with no adapter or an empty one.
        assertTrue(pictures.getAdapter() == null || pictures.getAdapter().isEmpty());
    }

    // ---- helpers

    /** Publishes 周末家宴 from the home head bar with two pictures and a new menu of the host; its detail, loaded. */
    MealDetailActivity_ publish(User host) throws Exception {
        // The host's newest menu, so in the chooser it is row 0, picked below.
        menu(host, "红烧肉");
        // Makes PLACE the meal's address and puts the meal at this test's spot.
        saveSpot();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        click(main, R.id.pubMeal);
        PubMealActivity_ pub = next(main, PubMealActivity_.class);
        type(pub, R.id.mealTitle, "周末家宴");
        type(pub, R.id.mealDiscription, "三菜一汤");
        type(pub, R.id.etMealPrice, "38");
        // One step above the starting count gives 6 seats, as assertShows expects.
        click(pub, R.id.btnPlus);
        click(pub, R.id.selectTime);
        // Accepts the date dialog's preset value; assertShows checks it is today.
        ok();
        ((GridView) pub.findViewById(R.id.gvMealPics)).performItemClick(null, 0, 0);
        // Two pictures give the detail's banner two pages.
        pick(pub, 2);
        click(pub, R.id.btnAddMenu);
        choose(pub, 1, R.id.confirmMealMenu, 0);
        // The detail's load must show a dialog newer than this one, read before publishing.
        Dialog before = ShadowDialog.getLatestDialog();
        click(pub, R.id.btnPub);
        waitForToast("饭局发布成功");
        MealDetailActivity_ detail = next(pub, MealDetailActivity_.class);
        loaded(before);
        return detail;
    }

    /**
     * Checks the detail against the values publish() entered: title, today's date, price 38, 0
     * booked of 6, PLACE, description, host name, two banner pages and the one menu.
     */
    static void assertShows(Activity detail, User host) {
        assertEquals("周末家宴", text(detail, R.id.mealSubject));
        assertTrue(text(detail, R.id.mealTime).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertEquals("38", text(detail, R.id.tvPrice));
        assertEquals("已预订：0人", text(detail, R.id.tvMealBookNum));
        assertEquals("可预定:6人", text(detail, R.id.tvMealOrderNum));
        assertEquals(PLACE, text(detail, R.id.tvMealLocation));
        assertEquals("三菜一汤", text(detail, R.id.tvMealDiscription));
        assertEquals(host.getUsername(), text(detail, R.id.tvUserName));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.bannerViewPager)).getAdapter().getCount());
        GridView menus = detail.findViewById(R.id.mGridView);
        assertEquals(1, menus.getCount());
        assertEquals("红烧肉", ((Specialty) menus.getItemAtPosition(0)).getSubject());
    }

    /** A guest's detail of a plain meal (小聚, 一起吃饭) of another user. */
    static MealDetailActivity_ guestDetail() throws Exception {
        // The owner is a fresh user who is never logged in; a second fresh user is then logged in
        // as the guest.
        JSONObject meal = (JSONObject) api("meal/add", "userid", newUser().getId(), "subject", "小聚",
                "discription", "一起吃饭", "price", "20");
        login(newUser());
        Intent intent = MealDetailActivity_.intent(RuntimeEnvironment.getApplication())
                .extra("mMeal", meal.toJavaObject(Meal.class)).get();
        return Robolectric.buildActivity(MealDetailActivity_.class, intent).setup().get();
    }

    /**
     * The detail screen receives its meal as the serializable extra mMeal.
     */
    static Meal meal(Activity detail) {
        return (Meal) detail.getIntent().getSerializableExtra("mMeal");
    }

    /**
     * Every menu gets the same description, which the big-image screen shows.
     */
    static Specialty menu(User u, String subject) throws Exception {
        return ((JSONObject) api("specialty/add", "userid", u.getId(), "subject", subject, "discription", "肥而不腻"))
                .toJavaObject(Specialty.class);
    }

    /**
     * Logs in another user within one test, resetting the statics as AppTest's set-up does.
     */
    static User as(User u) throws Exception {
        setStatic(UserHelper.class, "instance", null);
        setStatic(UserHelper.class, "isLogin", false);
        return login(u);
    }

    /**
     * Writes the spot into the preferences the app reads its location from.
     */
    void saveSpot() {
        PreferenceUtil.savePreference(RuntimeEnvironment.getApplication(), "loc_latitude", lat + "");
        PreferenceUtil.savePreference(RuntimeEnvironment.getApplication(), "loc_longitude", lng + "");
        PreferenceUtil.savePreference(RuntimeEnvironment.getApplication(), "loc_address", PLACE);
    }

    /**
     * Makes the shadowed system LocationManager report this point as the last known GPS fix,
     * accurate to 12 metres.
     */
    static void fix(double latitude, double longitude) {
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(12);
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(
                android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(l.getProvider(), l);
    }

    static String pref(String key) {
        return PreferenceUtil.getPreferences(RuntimeEnvironment.getApplication(), key);
    }

    /**
     * A waitFor condition that holds once the saved latitude equals the given text, e.g. "30.5".
     */
    static Callable<Boolean> saved(final String latitude) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return pref("loc_latitude").equals(latitude);
            }
        };
    }

    /** The first page of the home pager, laid out. */
    static GridView firstPage(MainActivity_ main) throws Exception {
        // The pager gets its adapter only after the first load answers, so this is awaited first.
        final ViewPager pager = main.findViewById(R.id.viewPager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        final GridView grid = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.gridView);
        // All cells are laid out once the child count equals the item count, so getChildAt works
        // for every position.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == grid.getCount();
            }
        });
        return grid;
    }

    /** In the menu chooser the screen just opened: waits for its count menus, taps the rows, leaves with the head-bar button. */
    static ListView choose(Activity from, int count, int button, int... rows) throws Exception {
        // Must follow the tap that opens the chooser, since next() reads the last screen started.
        SelectMealMenusActivity_ chooser = next(from, SelectMealMenusActivity_.class);
        ListView list = chooser.findViewById(R.id.mListView);
        // The count includes the header and footer rows, so 3 menus give 5.
        waitCount(list, count + 2);
        for (int row : rows) {
            // Rows are 0-based below the header, hence position row + 1.
            list.performItemClick(null, row + 1, 0);
        }
        click(chooser, button);
        // Hands the chooser's result back to the form that opened it.
        back(from, chooser);
        return list;
    }

    /** Reopens the chooser of a form holding 丙 and 甲: both ticked; ticks 乙, leaves with 返回; the form's menus. */
    static String tickAndLeave(Activity form) throws Exception {
        // With the rows 丙, 乙, 甲, row 1 is 乙, and positions 1 and 3 hold 丙 and 甲.
        click(form, R.id.btnAddMenu);
        ListView list = choose(form, 3, R.id.back, 1);
        assertTrue(((Specialty) list.getItemAtPosition(1)).isSelected() && ((Specialty) list.getItemAtPosition(3)).isSelected());
        ListView menus = form.findViewById(R.id.menuListview);
        menus.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the form's next layout
        return names(menus);
    }

    /** Picks the first n pictures in the picker the screen just opened. */
    static void pick(Activity from, int n) throws Exception {
        // The files are written before the picker opens, so its gallery lists them as 0.jpg up to
        // (n-1).jpg.
        for (int i = 0; i < n; i++) {
            picture(i, true);
        }
        MultiImageSelectorActivity picker = next(from, MultiImageSelectorActivity.class);
        // The picker's layout root: its first child is the picture list and its second is pressed
        // to finish.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(0);
        for (int i = 0; i < n; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
        }
        root.getChildAt(1).performClick();
        back(from, picker);
    }

    /** Writes the gallery's picture i.jpg, a readable one or bytes that are no picture. */
    static void picture(int i, boolean readable) throws Exception {
        // The emulated public Pictures folder that the picker lists.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, i + ".jpg"));
        if (readable) {
            // A 40 by 30 bitmap saved as JPEG at quality 90; the other branch writes a single
            // byte, which is no image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } else {
            out.write(1);
        }
        out.close();
    }

    /** The page shown by the big-image screen the given one opened. */
    static View shownImage(Activity from) {
        // Idling lets the pager create its current page before that page's fragment view is read.
        ViewPager pager = next(from, ShowImageActivity_.class).findViewById(R.id.viewPager);
        shadowOf(Looper.getMainLooper()).idle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    static void ok() {
        // Presses the positive button of the latest AlertDialog, then idles so its handlers run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void back(Activity parent, Activity child) {
        // Reproduces the system's result delivery: the parent receives the child's result code and
        // intent against the intent that started the child.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static Intent started(Activity from, Class<?> cls) {
        // Reads the started intent without starting the screen, unlike AppTest.next.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until a load started before has shown and closed its progress dialog. */
    static void loaded(final Dialog before) throws Exception {
        // Holds once a dialog newer than before has been shown and closed; while no dialog has
        // been shown at all, d equals a null before and the wait goes on.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != before && !d.isShowing();
            }
        });
    }

    static void waitCount(final AdapterView<?> view, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getCount() == n;
            }
        });
    }

    /**
     * Concatenates the subjects in list order, e.g. "丙甲" for the rows 丙 and 甲.
     */
    static String names(ListView list) {
        String names = "";
        for (int i = 0; i < list.getCount(); i++) {
            names += ((Specialty) list.getItemAtPosition(i)).getSubject();
        }
        return names;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Searches the whole window, so views in the head bar are found as well.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
