/*
 * Lets the user pick one picture, fill in a dish's subject, ingredient and discription, and post
 * them as a multipart form, and closes the screen once the server answers with a menu.
 * btnUploadPic opens the image selector in single mode under request code 888. onActivityResult
 * keeps the returned paths in mSelectPath and previews the first one, and btnPub validates the
 * form and uploads it. mSelectPath is the only state passed between those steps, so a picture has
 * to be picked before publishing gets past its first check.
 */
package cn.pritadex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.pritadex.app.R;
import cn.pritadex.app.bean.Specialty;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.ImageUtil;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.views.HeadView;

import java.nio.charset.Charset;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Adds a menu on the same form as EditMealMenuActivity. The chooser that started it reloads its
 * list on resume, so the new menu shows there.
 */
@EActivity(R.layout.activity_edit_meal_menu)
public class AddMealMenuActivity extends BaseActivity {

    @ViewById
    HeadView headView;

    @ViewById
    EditText etMealSubject;

    @ViewById
    EditText etMealIngredient;

    @ViewById
    EditText etMealDisc;

    @ViewById
    ImageView ivMenuPic;

    /**
     * Paths from the last accepted pick, and null until the selector returns RESULT_OK. A later
     * pick replaces the whole list, and only index 0 is ever read, which matches the single-select
     * mode.
     */
    ArrayList<String> mSelectPath;

    @AfterViews
    public void initView() {
        headView.setTitle("添加菜单");
        headView.setBackgroundColor(getResources().getColor(R.color.half_transparent));
    }

    @Click
    void btnPub(View v) {
        String subject = etMealSubject.getText().toString();
        String ingredient = etMealIngredient.getText().toString();
        String discription = etMealDisc.getText().toString();

        // The checks stop at the first failure, in this order: picture, subject, ingredient,
        // discription, so an entirely empty form only reports the missing picture.
        // TextUtils.isEmpty counts a field that holds only spaces as filled.
        if (mSelectPath == null || mSelectPath.isEmpty()) {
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
                params.addPart("userid", new StringBody(UserHelper.getInstance(mContext).getUserId()));
                // The three text parts are encoded as UTF-8 bytes, so non-ASCII input is sent in
                // that encoding.
                params.addPart("subject", new StringBody(subject, Charset.forName("UTF-8")));
                params.addPart("ingredient", new StringBody(ingredient, Charset.forName("UTF-8")));
                params.addPart("discription", new StringBody(discription, Charset.forName("UTF-8")));
                // Only the first path is uploaded, as the src1 part, with the path itself as the
                // file name. Any exception while building a part, such as an image that can't be
                // read, shows the failure toast and returns before a request is made.
                params.addPart("src1", new ByteArrayBody(ImageUtil.bitmapToByteArray(mSelectPath.get(0)),
                        mSelectPath.get(0)));
            } catch (Exception e) {
                e.printStackTrace();
                UIHelper.toastMessage(mContext, "操作失败");
                return;
            }

            // The post is asynchronous. The screen stays open with the input kept unless the
            // answer parses to a non-null Specialty; in that case the callback shows a toast and
            // calls finish().
            AsyncTaskUtil.doPostWithMultiPart(mContext, "http://www.mealhost.example/api/specialty/add", params,
                    new AsyncTaskUtil.Callback() {
                @Override
                public void postResult(ResultHelper result) {
                    Specialty spec = result.parseObj(Specialty.class);
                    if (spec != null) {
                        UIHelper.toastMessage(mContext, "菜单添加成功");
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
        // 888 has to match the request code tested in onActivityResult.
        startActivityForResult(intent, 888);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves mSelectPath unchanged, so an earlier picture stays chosen and
        // previewed.
        if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            if (mSelectPath != null && !mSelectPath.isEmpty()) {
                // The preview uses a reduced bitmap, while the upload reads the file again from
                // its path.
                ivMenuPic.setImageBitmap(ImageUtil.getSmallBitmap(mSelectPath.get(0)));
            }
        }
    }
}
