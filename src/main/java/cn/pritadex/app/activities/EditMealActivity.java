/*
 * Lets a logged-in user edit an existing meal. initView binds the dish list, the photo grid and
 * the swipe-to-delete menu, then fillMeal copies the Meal extra into the form. Buttons change the
 * guest count or open a date dialog, a map picker, a dish picker or a multi-image picker, and
 * onActivityResult routes each result by its request code. btnPub validates the form and posts the
 * fields, the chosen photos and the dish ids as one multipart request to the meal update endpoint.
 * mealMenus and mSelectPath are the shared state that the adapters, the validation and the upload
 * all read.
 */
package cn.pritadex.app.activities;

import android.app.Activity;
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
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

@EActivity(R.layout.activity_edit_meal)
public class EditMealActivity extends BaseActivity {

    @ViewById
    HeadView headView;

    @ViewById
    EditText mealTitle;

    @ViewById
    EditText mealDiscription;

    @ViewById
    EditText etMealAddress;

    @ViewById
    View selectTime;

    @ViewById
    ImageButton btnAddMenu;

    @ViewById
    ImageButton btnPlus;

    @ViewById
    ImageButton btnMinus;

    @ViewById
    ImageButton btnMap;

    @ViewById
    TextView tvMealPersonNum;

    @ViewById
    TextView tvMealTime;

    @ViewById
    EditText etMealPrice;

    @ViewById
    Button btnPub;

    @ViewById
    GridView gvMealPics;

    @ViewById
    SwipeMenuListView menuListview;

    @Extra
    Meal mMeal;

    /**
     * Static, so it outlives this instance. It is replaced in initView and again in fillMeal, and
     * the menu adapter, the delete handler and btnPub each read whichever list it holds at that
     * moment.
     */
    public static List<Specialty> mealMenus;

    /**
     * Guest count sent as totalnum. It starts at 5 and is overwritten by fillMeal when a meal is
     * passed in.
     */
    private int mealPersonCount = 5;

    /**
     * Local file paths of the chosen photos, in upload order. It starts empty and is replaced
     * whole by each picker result, so the meal's existing photos are not loaded here and at least
     * one must be picked before btnPub will send.
     */
    ArrayList<String> mSelectPath;

    /**
     * Cap on the photos handed to the picker and on the cells in the grid.
     */
    private static int MAX_PIC_NUM = 5;

    /**
     * The three request codes are distinct so onActivityResult can tell which launched activity is
     * answering.
     */
    private static int CHOOSE_MEAL_MENU = 33689;

    private static int SELECT_ADDRESS = 33688;

    private static final int TAKE_PICTURE = 273;

    private MealPictureAdapter pictureAdapter;

    private PubMealMenuAdapter menuAdapter;

    @AfterViews
    public void initView() {

        // finish() does not return early, so the rest of initView still runs after the login
        // screen is started.
        if (!UserHelper.getInstance(mContext).isLogin()) {
            UIHelper.toastMessage(mContext, R.string.unlogin);
            finish();
            LoginActivity_.intent(mContext).start();
        }

        headView.setTitle("编辑饭局");

        // Starts as an empty list so the adapter and btnPub have something to read before fillMeal
        // runs.
        mealMenus = new ArrayList<Specialty>();

        menuAdapter = new PubMealMenuAdapter(mContext, mealMenus, false);
        menuListview.setAdapter(menuAdapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Each swipe row gets exactly one item, so index 0 in the click listener is the
                // delete action.
                SwipeMenuItem delItem = new SwipeMenuItem(getApplicationContext());
                delItem.setBackground(new ColorDrawable(getResources().getColor(R.color.font_title)));
                delItem.setWidth(dp2px(120));
                delItem.setTitle("删除");
                delItem.setTitleSize(16);
                delItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(delItem);
            }
        };
        menuListview.setMenuCreator(creator);
        menuListview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Deletion waits for confirmation. The row index captured at swipe time is
                        // removed from mealMenus, which the adapter reads, so notifyDataSetChanged
                        // redraws the shorter list.
                        new AlertDialog.Builder(mContext)
                                .setMessage("您确定要删除该菜单吗?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mealMenus.remove(position);
                                        menuAdapter.notifyDataSetChanged();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                        break;
                }
                return false;
            }
        });

        mSelectPath = new ArrayList<String>();
        gvMealPics.setSelector(new ColorDrawable(Color.TRANSPARENT));
        pictureAdapter = new MealPictureAdapter(this);
        gvMealPics.setAdapter(pictureAdapter);
        gvMealPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The grid has one trailing add cell after the photos, and only a tap on that cell
                // opens the picker; taps on photos do nothing. Example: with 2 photos, cells 0 and
                // 1 are photos and cell 2 opens the picker.
                if (position == mSelectPath.size()) {
                    hideInputSoft();
                    selectPics();
                }
            }
        });

        // Runs after both adapters exist because fillMeal may replace mealMenus and rebind the
        // list view.
        fillMeal();

    }

    /**
     * Converts dp to pixels using the screen density. For example, 120 dp at density 2.0 gives 240
     * px, and the cast truncates any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Click
    void btnPub(View v) {
        String title = mealTitle.getText().toString();
        String discription = mealDiscription.getText().toString();
        String address = etMealAddress.getText().toString();
        String price = etMealPrice.getText().toString();
        String mealTime = tvMealTime.getText().toString();

        // Checks run in this order and only the first failure is shown. The request is built only
        // when every text field, at least one dish and at least one photo are present.
        if (mealMenus == null || mealMenus.isEmpty()) {
            UIHelper.toastMessage(mContext, "菜单不能为空");

        } else if (mSelectPath == null || mSelectPath.isEmpty()) {
            UIHelper.toastMessage(mContext, "请至少添加一张图片");

        } else if (TextUtils.isEmpty(title)) {
            UIHelper.toastMessage(mContext, "主题不能为空");

        } else if (TextUtils.isEmpty(discription)) {
            UIHelper.toastMessage(mContext, "描述不能为空");

        } else if (TextUtils.isEmpty(address)) {
            UIHelper.toastMessage(mContext, "饭局地址不能为空");

        } else if (TextUtils.isEmpty(price)) {
            UIHelper.toastMessage(mContext, "价格不能为空");

        } else if (TextUtils.isEmpty(mealTime)) {
            UIHelper.toastMessage(mContext, "请选择饭局时间");

        } else {

            MultipartEntity params = new MultipartEntity();

            // Free-text fields are encoded as UTF-8 so Chinese input survives; the other parts use
            // StringBody's default charset.
            try {
                params.addPart("userid", new StringBody(UserHelper.getInstance(mContext).getUserId()));
                params.addPart("price", new StringBody(price));
                params.addPart("id", new StringBody(mMeal.getId()));
                params.addPart("subject", new StringBody(title, Charset.forName("UTF-8")));
                params.addPart("discription", new StringBody(discription, Charset.forName("UTF-8")));
                params.addPart("mealdate", new StringBody(mealTime));
                params.addPart("address", new StringBody(address, Charset.forName("UTF-8")));
                params.addPart("totalnum", new StringBody(mealPersonCount + ""));
                // Coordinates come from stored preferences, not from the map picker, which only
                // fills the address text.
                params.addPart("longitude", new StringBody(PreferenceUtil.getPreferences(mContext, "loc_longitude")));
                params.addPart("latitude", new StringBody(PreferenceUtil.getPreferences(mContext, "loc_latitude")));

                int num = mSelectPath.size();
                // Photos are numbered from 1: three paths become parts src1, src2 and src3. Each
                // part holds the bytes ImageUtil produces and uses the local path as its file
                // name.
                for (int i = 0; i < num; i++) {
                    params.addPart("src" + (i + 1), new ByteArrayBody(ImageUtil.bitmapToByteArray(mSelectPath.get(i)),
                            mSelectPath.get(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                UIHelper.toastMessage(mContext, "操作失败");
                return;
            }

            // Only each dish's id is sent, as a JSON array of objects that each have a single id
            // key.
            JSONArray jarr = new JSONArray();

            for (Specialty spec : mealMenus) {
                JSONObject specJson = new JSONObject();
                specJson.put("id", spec.getId());
                jarr.add(specJson);
            }
            try {
                params.addPart("specialties", new StringBody(jarr.toJSONString()));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            AsyncTaskUtil.doPostWithMultiPart(mContext, "http://www.mealhost.example/api/meal/update", params,
                    new AsyncTaskUtil.Callback() {
                @Override
                public void postResult(ResultHelper result) {
                    // Success is judged by the response parsing to a Meal. Otherwise this screen
                    // stays open with the form intact.
                    Meal meal = result.parseObj(Meal.class);
                    if (meal != null) {
                        UIHelper.toastMessage(mContext, "饭局更新成功");
                        finish();
                    }
                }
            });
        }
    }

    @Click
    void selectTime(View v) {

        Calendar calendar = Calendar.getInstance();

        // The dialog is given the current year plus two and today's year, month and day. The
        // picked moment is formatted to minute precision into tvMealTime, which btnPub sends
        // verbatim as mealdate.
        AlertDialog dialog = new CalendarDialog().getCalendarDialog(mContext, true, false,
                calendar.get(Calendar.YEAR) + 2, calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new CalendarDialog.OnSelectDateListener() {

                    @Override
                    public void onSelectDate(long time, int year, int month, int day, boolean isLunar) {
                        tvMealTime.setText(DateUtil.formatDateTimeMin(time));
                    }
                });
        dialog.show();
    }

    @Click
    void btnPlus() {
        // Has no upper bound; only btnMinus clamps.
        mealPersonCount++;
        tvMealPersonNum.setText(mealPersonCount + "");
    }

    @Click
    void btnMinus() {
        // Clamped at 0: pressing minus at 0 gives -1, which is reset to 0.
        mealPersonCount--;
        if (mealPersonCount < 0)
            mealPersonCount = 0;
        tvMealPersonNum.setText(mealPersonCount + "");
    }

    @Click
    void btnMap() {
        SelectMapPointActivity_.intent(mContext).startForResult(SELECT_ADDRESS);
    }

    @Click
    void btnAddMenu(View v) {
        // Tells the picker it was opened for editing. Its result intent is not read here;
        // onActivityResult only redraws mealMenus.
        SelectMealMenusActivity_.intent(mContext).extra("from", "edit").startForResult(CHOOSE_MEAL_MENU);
    }

    void selectPics() {
        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, MAX_PIC_NUM);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);

        // Passing the current paths pre-selects them, so the picker returns the whole new set
        // rather than additions, which matches the wholesale replacement in onActivityResult.
        if (mSelectPath != null && mSelectPath.size() > 0) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
        }
        startActivityForResult(intent, TAKE_PICTURE);
    }

    /**
     * Grid adapter over the outer mSelectPath. It reads that field on every call, so reassigning
     * the list and calling notifyDataSetChanged is enough to redraw.
     */
    public class MealPictureAdapter extends BaseAdapter {

        private int selectedPosition = -1;
        private LayoutInflater inflater;

        public MealPictureAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One cell per photo plus the add cell, except at the cap: 2 photos give 3 cells, and
            // 5 photos give 5 cells with no add cell.
            return mSelectPath.size() == MAX_PIC_NUM ? MAX_PIC_NUM : mSelectPath.size() + 1;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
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
            // Recycles rows through a ViewHolder so findViewById runs only when a row is first
            // inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_btn_indicator, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The cell just past the last photo is the add button. Every other cell shows a
            // thumbnail that is decoded from its path on each bind.
            if (position == mSelectPath.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.ic_add_pic_normal));
                if (position == MAX_PIC_NUM) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(ImageUtil.getSmallBitmap(mSelectPath.get(position)));
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so each field keeps its previous value.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TAKE_PICTURE) {
                mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                pictureAdapter.notifyDataSetChanged();

            } else if (requestCode == CHOOSE_MEAL_MENU) {
                // The result intent is not read; the adapter is simply pointed again at whatever
                // mealMenus now holds.
                menuAdapter.setSpecialtys(mealMenus, false);
                menuAdapter.notifyDataSetChanged();

            } else if (requestCode == SELECT_ADDRESS) {
                // Only the address text comes from the map result; the coordinates sent in btnPub
                // still come from preferences.
                etMealAddress.setText(data.getStringExtra("address"));
            }
        }
    }

    /**
     * Does nothing when no Meal was passed in. Otherwise the dish list becomes the meal's own
     * list. If that list is null, mealMenus becomes null while the list view keeps the adapter
     * from initView, and btnPub then reports an empty menu.
     */
    private void fillMeal() {
        if (mMeal != null) {
            mealTitle.setText(mMeal.getSubject());
            tvMealTime.setText(mMeal.getMealdate());
            etMealPrice.setText(mMeal.getPrice() + "");
            etMealAddress.setText(mMeal.getAddress());
            mealDiscription.setText(mMeal.getDiscription());
            tvMealPersonNum.setText(mMeal.getTotalnum() + "");

            mealPersonCount = mMeal.getTotalnum();
            mealMenus = mMeal.getSpecialties();

            if (mealMenus != null) {
                menuAdapter = new PubMealMenuAdapter(mContext, mealMenus, false);
                menuListview.setAdapter(menuAdapter);
            }

        }
    }

    /**
     * Looks up the meal by id, falling back to mealid when id is empty. mMeal is replaced only
     * when the response has a non-empty subject, and the form is refilled in either case.
     */
    private void loadMealDetail() {
        /**加载饭局详情**/
        RequestParams params = new RequestParams();
        if (TextUtils.isEmpty(mMeal.getId())) {
            params.put("id", mMeal.getMealid());
        } else {
            params.put("id", mMeal.getId());
        }
        params.put("userid", UserHelper.getInstance(mContext).getUserId());
        AsyncTaskUtil.doPost(mContext, "http://www.mealhost.example/api/meal/detail", params,
                new AsyncTaskUtil.Callback() {
            @Override
            public void postResult(ResultHelper result) {
                Meal meal = result.parseObj(Meal.class);
                if (meal != null && !TextUtils.isEmpty(meal.getSubject())) {
                    mMeal = meal;
                }

                fillMeal();
            }
        });
    }

}
