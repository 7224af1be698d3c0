/*
 * Edits one dish (Specialty) that is passed in as an extra. initView fills the form from it at
 * once, then loadMenuDetail fetches the dish by id and refills the form from the response. The
 * image comes from one of two sources: imageServerUrl, which is the dish's stored src1, or
 * mSelectPath, a single picture picked with the image selector. Picking clears imageServerUrl so
 * the new file is used. btnPub validates the fields and posts them with one image part to the dish
 * update endpoint, closing the screen when the response parses to a Specialty.
 */
package cn.pritadex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.bean.Specialty;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.ImageUtil;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.views.HeadView;

import com.loopj.android.http.RequestParams;

import java.nio.charset.Charset;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

@EActivity(R.layout.activity_edit_meal_menu)
public class EditMealMenuActivity extends BaseActivity {

    @ViewById
    HeadView headView;

    @ViewById
    EditText etMealSubject;

    @ViewById
    EditText etMealIngredient;

    @ViewById
    EditText etMealDisc;

    @ViewById
    TextView tvNoMenu;

    @ViewById
    ImageButton btnUploadPic;

    @ViewById
    Button btnPub;

    @ViewById
    ImageView ivMenuPic;

    @Extra
    Specialty mSpec;

    /**
     * Holds at most one path because the picker runs in single mode; only its first entry is used.
     */
    ArrayList<String> mSelectPath;

    /**
     * The dish's stored image location. While it is non-empty it satisfies the image check and is
     * the source of src1.
     */
    String imageServerUrl;

    @AfterViews
    public void initView() {
        headView.setTitle("编辑菜单");
        headView.setBackgroundColor(getResources().getColor(R.color.half_transparent));

        // finish() does not return early, so fillMenu and loadMenuDetail still run after the login
        // screen is started.
        if (!UserHelper.getInstance(mContext).isLogin()) {
            UIHelper.toastMessage(mContext, R.string.unlogin);
            finish();
            LoginActivity_.intent(mContext).start();
        }

        fillMenu();
        loadMenuDetail();
    }

    @Click
    void btnPub(View v) {
        String subject = etMealSubject.getText().toString();
        String ingredient = etMealIngredient.getText().toString();
        String discription = etMealDisc.getText().toString();

        // An image counts as present if either the stored one or a picked one exists. The checks
        // stop at the first missing value.
        if (TextUtils.isEmpty(imageServerUrl) && (mSelectPath == null || mSelectPath.isEmpty())) {
            UIHelper.toastMessage(mContext, "请选择图片");

        } else if (TextUtils.isEmpty(subject)) {
            UIHelper.toastMessage(mContext, "菜名不能为空");

        } else if (TextUtils.isEmpty(ingredient)) {
            UIHelper.toastMessage(mContext, "食材不能为空");

        } else if (TextUtils.isEmpty(discription)) {
            UIHelper.toastMessage(mContext, "描述不能为空");

        } else {

            MultipartEntity params = new MultipartEntity();

            try {
                params.addPart("id", new StringBody(mSpec.getId()));
                params.addPart("userid", new StringBody(UserHelper.getInstance(mContext).getUserId()));
                params.addPart("ingredient", new StringBody(ingredient, Charset.forName("UTF-8")));
                params.addPart("subject", new StringBody(subject, Charset.forName("UTF-8")));
                params.addPart("discription", new StringBody(discription, Charset.forName("UTF-8")));

                // src1 is built from imageServerUrl when that is set, and otherwise from the first
                // picked path.
                if (!TextUtils.isEmpty(imageServerUrl)) {
                    params.addPart("src1", new ByteArrayBody(ImageUtil.bitmapToByteArray(imageServerUrl), imageServerUrl));
                } else {
                    params.addPart("src1", new ByteArrayBody(ImageUtil.bitmapToByteArray(mSelectPath.get(0)),
                            mSelectPath.get(0)));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            AsyncTaskUtil.doPostWithMultiPart(mContext, "http://www.mealhost.example/api/specialty/update", params,
                    new AsyncTaskUtil.Callback() {
                @Override
                public void postResult(ResultHelper result) {
                    // The screen closes only when the response parses to a Specialty.
                    Specialty spec = result.parseObj(Specialty.class);
                    if (spec != null) {
                        UIHelper.toastMessage(mContext, "菜单更新成功");
                        finish();
                    }
                }
            });
        }
    }

    @Click
    void btnUploadPic(View view) {
        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        // 888 is the request code that onActivityResult matches for this picker.
        startActivityForResult(intent, 888);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            // An empty or missing selection leaves the current image and imageServerUrl untouched.
            if (mSelectPath != null && !mSelectPath.isEmpty()) {
                ivMenuPic.setImageBitmap(ImageUtil.getSmallBitmap(mSelectPath.get(0)));
                // Clearing the stored image makes btnPub upload the picked file instead.
                imageServerUrl = null;
            }
        }
    }

    private void loadMenuDetail() {
        /**加载菜单详情**/
        RequestParams params = new RequestParams();
        params.put("id", mSpec.getId());
        AsyncTaskUtil.doPost(mContext, "http://www.mealhost.example/api/specialty/detail", params,
                new AsyncTaskUtil.Callback() {
            @Override
            public void postResult(ResultHelper result) {
                Specialty spec = result.parseObj(Specialty.class);
                // mSpec is replaced only when the response has a non-empty subject. The form is
                // refilled either way, which also resets imageServerUrl from mSpec.
                if (spec != null && !TextUtils.isEmpty(spec.getSubject())) {
                    mSpec = spec;
                }
                fillMenu();
            }
        });

    }

    private void fillMenu() {
        // Does nothing without a dish. Otherwise it overwrites all three text fields and the
        // image, discarding edits typed before it runs.
        if (mSpec != null) {
            imageServerUrl = mSpec.getSrc1();
            etMealSubject.setText(mSpec.getSubject());
            etMealIngredient.setText(mSpec.getIngredient());
            etMealDisc.setText(mSpec.getDiscription());
            ImageUtil.loadImg(mContext, imageServerUrl, ivMenuPic);
        }
    }

}
