/*
 * Collects a new group meal's details (title, description, address, price, time, head count, a
 * menu of specialties and up to five photos) and posts them as one multipart request. The menu
 * lives in the public static mealMenus, which initView resets, swipe-delete and onActivityResult
 * refresh, and btnPub turns into a JSON id array. Photo paths sit in mSelectPath. The grid adapter
 * reads it directly and draws an add tile after the last photo; tapping that tile opens the
 * multi-image picker, whose result replaces the list. When the reply parses to a Meal, the screen
 * opens the meal's detail page and finishes.
 */
package cn.pritadex.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.adapters.PubMealMenuAdapter;
import cn.pritadex.app.bean.Meal;
import cn.pritadex.app.bean.Specialty;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.calendar.CalendarDialog;
import cn.pritadex.app.calendar.DateUtil;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.ImageUtil;
import cn.pritadex.app.utils.PreferenceUtil;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.views.HeadView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

@EActivity(R.layout.activity_pub_meal)
public class PubMealActivity extends BaseActivity {
    /**
     * Request code for the image picker; onActivityResult uses it to tell the photo result apart
     * from the menu and address results.
     */
    private static final int TAKE_PICTURE = 0x0111;

    @ViewById
    HeadView headView;

    @ViewById
    View selectTime;
    @ViewById
    TextView tvMealTime;
    @ViewById
    EditText mealTitle;//主题
    @ViewById
    EditText mealDiscription;//描述
    @ViewById
    EditText etMealAddress;//饭局地址
    @ViewById
    EditText etMealPrice;//价格
    @ViewById
    ImageButton btnMap;
    @ViewById
    ImageButton btnMinus;
    @ViewById
    TextView tvMealPersonNum;
    @ViewById
    ImageButton btnPlus;
    @ViewById
    ImageButton btnAddMenu;
    @ViewById
    SwipeMenuListView menuListview;
    @ViewById
    Button btnPub;
    @ViewById
    GridView gvMealPics;

    /**
     * Shared menu list, public and static so it can be reached outside this instance; initView
     * replaces it with a fresh empty list each time, so earlier picks don't carry over.
     */
    public static ArrayList<Specialty> mealMenus;

    private PubMealMenuAdapter menuAdapter;
    private MealPictureAdapter pictureAdapter;
    /**
     * Photo cap, used both as the picker's selection count and as the grid's cell limit.
     */
    private static int MAX_PIC_NUM = 5;
    private static int SELECT_ADDRESS = 0x8398;
    private static int CHOOSE_MEAL_MENU = 0x8399;

    /**
     * 饭局参与人数
     */
    private int mealPersonCount = 5;

    @AfterViews
    public void initView() {
        // When the user isn't logged in, this shows a toast, finishes and opens login; finish only
        // marks the activity to close, so the setup below still runs.
        if (!UserHelper.getInstance(mContext).isLogin()) {
            UIHelper.toastMessage(mContext, R.string.unlogin);
            finish();
            LoginActivity_.intent(mContext).start();
        }
        headView.setTitle("发布饭局");
        // Created before the adapter so that the adapter, the swipe-delete and btnPub all work on
        // this one instance.
        mealMenus = new ArrayList<Specialty>();
        //初始化菜单adapter
        menuAdapter = new PubMealMenuAdapter(mContext, mealMenus, false);
        menuListview.setAdapter(menuAdapter);

        //设置饭局地址
        etMealAddress.setText(PreferenceUtil.getPreferences(mContext, "loc_address"));

        // Items swipe left to reveal the delete button built by the creator below.
        menuListview.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(
                        R.color.font_title)));
                // set item width
                deleteItem.setWidth(dp2px(120));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        menuListview.setMenuCreator(creator);
        menuListview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // index is the position of the button inside the swiped menu; the creator adds
                // just one button, so 0 is the delete case.
                switch (index) {
                    case 0:
                        // Removal waits for confirmation; position is final so the dialog callback
                        // can still use it after this method returns.
                        new AlertDialog.Builder(mContext).setMessage("您确定要删除该菜单吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mealMenus.remove(position);
                                menuAdapter.notifyDataSetChanged();
                            }
                        }).setNegativeButton("取消", null).show();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Starts empty until the picker returns; getCount and btnPub read it, so it must be
        // non-null before the grid adapter is set.
        mSelectPath = new ArrayList<>();
        gvMealPics.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 不设置拖动背景色为 透明
        pictureAdapter = new MealPictureAdapter(this);
        gvMealPics.setAdapter(pictureAdapter);

        //发布照片按钮点击事件
        gvMealPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell at index size() is the add tile that getView draws after the photos;
                // with 2 photos, tapping position 2 opens the picker, while taps on 0 or 1 do
                // nothing.
                if (position == mSelectPath.size()) {
                    hideInputSoft();
                    selectPics();
                }
            }
        });
    }

    //dp转换px
    private int dp2px(int dp) {
        // Scales by display density, then truncates to int: 120 dp at density 2.0 gives 240 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Click
    void btnPub(View view) {
        String title = mealTitle.getText().toString();
        String discription = mealDiscription.getText().toString();
        String address = etMealAddress.getText().toString();
        String price = etMealPrice.getText().toString();
        String mealTime = tvMealTime.getText().toString();

        // Checks run in this order and stop at the first failure, so one tap shows at most one
        // toast.
        if (mealMenus == null || mealMenus.isEmpty()) {
            UIHelper.toastMessage(mContext, "菜单不能为空");
            return;
        }
        if (mSelectPath == null || mSelectPath.isEmpty()) {
            UIHelper.toastMessage(mContext, "请至少添加一张图片");
            return;
        }
        if (TextUtils.isEmpty(title)) {
            UIHelper.toastMessage(mContext, "主题不能为空");
            return;
        }
        if (TextUtils.isEmpty(discription)) {
            UIHelper.toastMessage(mContext, "描述不能为空");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            UIHelper.toastMessage(mContext, "饭局地址不能为空");
            return;
        }
        if (TextUtils.isEmpty(price)) {
            UIHelper.toastMessage(mContext, "价格不能为空");
            return;
        }
        // mealTime is whatever selectTime wrote into tvMealTime; an empty label is taken as no
        // date picked.
        if (TextUtils.isEmpty(mealTime)) {
            UIHelper.toastMessage(mContext, "请选择饭局时间");
            return;
        }

        //开始发送
        MultipartEntity params = new MultipartEntity();
        try {
            // Only subject, description and address are encoded as UTF-8; the other text parts use
            // StringBody's default charset.
            params.addPart("userid", new StringBody(UserHelper.getInstance(mContext).getUserId()));
            params.addPart("price", new StringBody(price));
            params.addPart("subject", new StringBody(title, Charset.forName("UTF-8")));
            params.addPart("discription", new StringBody(discription, Charset.forName("UTF-8")));
            params.addPart("mealdate", new StringBody(mealTime));
            params.addPart("address", new StringBody(address, Charset.forName("UTF-8")));
            params.addPart("totalnum", new StringBody(mealPersonCount + ""));
            // Coordinates come from stored preferences, not from the map screen, which only
            // returns an address.
            params.addPart("longitude", new StringBody(PreferenceUtil.getPreferences(mContext, "loc_longitude")));
            params.addPart("latitude", new StringBody(PreferenceUtil.getPreferences(mContext, "loc_latitude")));
            // Photos go in as src1, src2 and so on: three paths give parts src1 to src3, each
            // holding the bytes from ImageUtil.bitmapToByteArray with the file path as its name.
            int num = mSelectPath.size();
            for (int i = 0; i < num; i++) {
                params.addPart("src" + (i + 1), new ByteArrayBody(ImageUtil.bitmapToByteArray(mSelectPath.get(i)), mSelectPath.get(i)));
            }
        } catch (Exception e) {
            // Any failure while building these parts aborts the post with a toast.
            e.printStackTrace();
            UIHelper.toastMessage(mContext, "操作失败");
            return;
        }
        // The menu is sent as a JSON array of objects that carry only an id, in list order.
        JSONArray jarr = new JSONArray();
        for (Specialty spec : mealMenus) {
            JSONObject specJson = new JSONObject();
            specJson.put("id", spec.getId());
            jarr.add(specJson);
        }
        try {
            // This sits outside the try above, so an encoding failure here is only logged and the
            // post still goes ahead without specialties.
            params.addPart("specialties", new StringBody(jarr.toJSONString()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncTaskUtil.doPostWithMultiPart(mContext, "http://www.app-server.example/api/meal/add", params, new AsyncTaskUtil.Callback() {
            @Override
            public void postResult(ResultHelper result) {
                // Nothing happens when the reply doesn't parse to a Meal; on success the meal is
                // passed to the detail screen as extra mMeal and this screen closes.
                Meal meal = result.parseObj(Meal.class);
                if (meal != null) {
                    UIHelper.toastMessage(mContext, "饭局发布成功");
                    MealDetailActivity_.intent(mContext).extra("mMeal", meal).start();
                    finish();
                }
            }
        });
    }

    //时间选择
    @Click
    void selectTime(View view) {
        Calendar calendar = Calendar.getInstance();
        AlertDialog dialog = new CalendarDialog().getCalendarDialog(mContext, true, false,
                calendar.get(Calendar.YEAR) + 2, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new CalendarDialog.OnSelectDateListener() {
                    public void onSelectDate(long dateMillis, int year, int month,
                                             int day, boolean isSelected) {
                        // Only dateMillis is used; the label, formatted down to minutes, becomes
                        // the mealdate that btnPub sends.
                        tvMealTime.setText(DateUtil.formatDateTimeMin(dateMillis));
                    }
                });
        dialog.show();
    }

    @Click
    void btnMap() {
        // The chosen address comes back through onActivityResult under SELECT_ADDRESS, in the
        // address extra.
        SelectMapPointActivity_.intent(mContext).startForResult(SELECT_ADDRESS);
    }

    @Click
    void btnPlus() {
        mealPersonCount++;
        tvMealPersonNum.setText(mealPersonCount + "");
    }

    @Click
    void btnMinus() {
        // The count is floored at 0 so it is never sent negative; btnPlus has no upper bound.
        mealPersonCount--;
        if (mealPersonCount < 0)
            mealPersonCount = 0;
        tvMealPersonNum.setText(mealPersonCount + "");
    }

    @Click
    void btnAddMenu(View view) {
        // The chosen menus aren't read from the result intent; onActivityResult just rebinds the
        // static mealMenus list.
        Intent it = new Intent(mContext, SelectMealMenusActivity_.class);
        startActivityForResult(it, CHOOSE_MEAL_MENU);
    }

    /**
     * Selected photo paths in picker order; each picker result replaces the whole list, and its
     * size decides where the add tile sits.
     */
    ArrayList<String> mSelectPath;

    /**
     * Grid over mSelectPath: photos first, then one add tile until the cap is reached.
     */
    public class MealPictureAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;

        public MealPictureAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One extra cell for the add tile except at the cap: 3 photos give 4 cells, and 5
            // photos give 5 cells with no add tile.
            return (mSelectPath.size() == MAX_PIC_NUM) ? MAX_PIC_NUM : (mSelectPath.size() + 1);
        }

        @Override
        public Object getItem(int i) {
            // Cells are matched to mSelectPath by position, so no item object or id is provided.
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through the ViewHolder tag, so findViewById runs only when a cell
            // is first inflated.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_published_btn_indicator,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cell right after the last photo shows the add icon.
            if (position == mSelectPath.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.ic_add_pic_normal));
                if (position == MAX_PIC_NUM) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // Each photo is decoded again from its file path on every bind.
                holder.image.setImageBitmap(ImageUtil.getSmallBitmap(mSelectPath.get(position)));
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }
    }

    // 选择照片
    void selectPics() {
        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        // 最大可选择图片数量
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, MAX_PIC_NUM);
        // 选择模式
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        // 默认选择
        if (mSelectPath != null && mSelectPath.size() > 0) {
            // Current picks are preselected, so the returned list is the full new selection rather
            // than an addition.
            intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
        }
        startActivityForResult(intent, TAKE_PICTURE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for all three request codes, leaving photos, menus and
        // address as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PICTURE) {
                // This replaces the list object itself; the adapter reads the field on each call,
                // so notifying it is enough to redraw.
                mSelectPath = data.getStringArrayListExtra(
                        MultiImageSelectorActivity.EXTRA_RESULT);
                pictureAdapter.notifyDataSetChanged();
            } else if (requestCode == CHOOSE_MEAL_MENU) {
                menuAdapter.setSpecialtys(mealMenus, false);
                menuAdapter.notifyDataSetChanged();
            } else if (requestCode == SELECT_ADDRESS) {
                etMealAddress.setText(data.getStringExtra("address"));
            }
        }
    }

}
