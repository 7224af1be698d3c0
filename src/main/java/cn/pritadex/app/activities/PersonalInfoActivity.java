/*
 * Shows a user's full profile from the "user" intent extra and lets that user edit it when it
 * belongs to the logged-in account. Text fields are edited on EditSelfInfoActivity, gender in a
 * dialog, and avatar or background through a pick step followed by a crop step. The shouldReload
 * flag makes onResume fetch the profile again after returning from the edit screen, but not after
 * picking images, so a cropped preview is kept. commit() sends the id, the stored gender and any
 * cropped image files as one multipart post to the profile-update endpoint.
 */
package cn.pritadex.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.bean.User;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.DeviceUtil;
import cn.pritadex.app.utils.ImageUtil;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.views.HeadView;

import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.nio.charset.Charset;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

@EActivity(R.layout.activity_person_info) public class PersonalInfoActivity
    extends BaseFragmentActivity {

  /**
   * Distinct request codes for the two image pickers; each also serves as the cropTarget marker
   * and as the crop's cache file name.
   */
  private static int SELECT_HEAD = 0x3232;
  private static int SELECT_PROFILE_BG = 0x3233;
  @ViewById HeadView headView;
  @ViewById View btnName;
  @ViewById View btnSex;
  @ViewById View btnBirthdate;
  @ViewById View btnJob;
  @ViewById View btnIncome;
  @ViewById View btnTaste;
  @ViewById View btnAddress;
  @ViewById View btnDisc;
  @ViewById ImageView ivAvatar;
  @ViewById View btnAvatar;
  @ViewById View btnProfileBg;
  @ViewById TextView tvName;
  @ViewById TextView tvConstellation;
  @ViewById TextView tvSex;
  @ViewById TextView tvTaste;
  @ViewById TextView tvJob;
  @ViewById TextView tvQualifi;
  @ViewById TextView tvIncome;
  @ViewById TextView tvBirthdate;
  @ViewById TextView tvAddress;
  @ViewById TextView tvDisc;
  @ViewById ImageView ivProfileBg;

  /**
   * Starts true so the first resume loads the profile; selectPics clears it and startEditActivity
   * sets it again.
   */
  private boolean shouldReload = true;
  private User mUser;
  private boolean editable = false;
  /**
   * Remembers which image the pending crop is for, because the crop result arrives with
   * Crop.REQUEST_CROP rather than the picker's code.
   */
  private int cropTarget;
  /**
   * Local paths of cropped images; once set, each later commit uploads that image again.
   */
  private String avatarUrl;
  private String profileBgUrl;

  @AfterViews
  public void afterView() {
    headView.setTitle("个人信息");
    mUser = (User) getIntent().getSerializableExtra("user");
    if (mUser != null) {
      initUser();
      // Editing is enabled only for the logged-in user's own profile; when the extra is null it
      // stays false and every edit click does nothing.
      if (mUser.getId().equals(UserHelper.getInstance(mContext).getUserId())) editable = true;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Viewers who are not logged in get a toast and are sent to the login screen, and this screen
    // finishes.
    if (!UserHelper.getInstance(mContext).isLogin()) {
      UIHelper.toastMessage(mContext, R.string.unlogin);
      finish();
      LoginActivity_.intent(mContext).start();
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Reloading replaces mUser with the server copy and refills every view through initUser.
    if (shouldReload) {
      loadSelfInfo();
    }
  }

  @Click void btnAvatar(View v) {
    if (editable) selectPics(SELECT_HEAD);
  }

  @Click void btnProfileBg(View v) {
    if (editable) selectPics(SELECT_PROFILE_BG);
  }

  void selectPics(int requestCode) {
    // Clearing the flag stops onResume from refetching when the picker and crop screens return,
    // which would reload ivAvatar and ivProfileBg from the server and hide the new crop.
    shouldReload = false;
    Crop.pickImage(this, requestCode);
  }

  /**
   * Two round trips per image: the picker result starts a crop, and the crop result stores the
   * file path and shows a preview. commit() runs on every OK result, so at the pick step it sends
   * whatever paths were already stored.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      if (requestCode == SELECT_HEAD) {
        cropTarget = SELECT_HEAD;
        // The target code becomes the cache file name, so avatar and background crops write to
        // separate files, and a repeat crop for the same target writes over the earlier file.
        beginCrop(data.getData(), cropTarget + "");
      } else if (requestCode == SELECT_PROFILE_BG) {
        cropTarget = SELECT_PROFILE_BG;
        beginCrop(data.getData(), cropTarget + "");
      } else if (requestCode == Crop.REQUEST_CROP) {
        if (cropTarget == SELECT_HEAD) {
          avatarUrl = ImageUtil.getRealFilePath(mContext, Crop.getOutput(data));
          ivAvatar.setImageURI(Crop.getOutput(data));
        } else if (cropTarget == SELECT_PROFILE_BG) {
          profileBgUrl = ImageUtil.getRealFilePath(mContext, Crop.getOutput(data));
          ivProfileBg.setImageURI(Crop.getOutput(data));
        }
      }
      commit();
    }
  }

  private void beginCrop(Uri source, String fileName) {
    Uri destination = Uri.fromFile(new File(getCacheDir(), fileName));
    // The crop output is limited to at most 640 by 480 pixels.
    Crop.of(source, destination).withMaxSize(640, 480).start(mContext);
  }

  private void startEditActivity(String flag, String extra) {
    // Setting the flag makes the next onResume fetch the profile, so the value saved on the edit
    // screen shows up here.
    shouldReload = true;
    EditSelfInfoActivity_.intent(mContext).extra("flag", flag).extra("extra", extra).start();
  }

  @Click void btnName(View v) {
    if (editable) {
      // If no user is loaded, the edit screen opens with an empty value.
      String extra = "";
      if (mUser != null) extra = mUser.getUsername();
      startEditActivity("name", extra);
    }
  }

  @Click void btnSex(View v) {
    if (editable) showChooseSexDialog();
  }

  private void showChooseSexDialog() {
    View sexView =
        ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            R.layout.popup_choose_sex, null);
    final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
    dialog.show();
    DisplayMetrics metric = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metric);
    int width = metric.widthPixels; // 屏幕宽度（像素）
    int height = metric.heightPixels; // 屏幕高度（像素）
    Window window = dialog.getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    // The dialog takes 80% of the screen width and 40% of its height; on a 1080x1920 screen that
    // is 864 by 768 pixels.
    params.width = (int) (width * 0.8);
    params.height = (int) (height * 0.4);
    dialog.setContentView(sexView, params);
    window.setGravity(Gravity.CENTER);
    window.setAttributes(params);
    RadioButton btnWhatever = (RadioButton) sexView.findViewById(R.id.sexWhatever);
    RadioButton btnMale = (RadioButton) sexView.findViewById(R.id.sexMale);
    RadioButton btnFemale = (RadioButton) sexView.findViewById(R.id.sexFemale);
    // Passing an empty sex makes initSexState only read the stored gender and mark it, with no
    // commit.
    initSexState(btnWhatever, btnMale, btnFemale, "");
    btnWhatever.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
          dialog.cancel();
        }
        // Each option closes the dialog, stores the gender in UserHelper, updates the label and
        // commits; commit reads gender from UserHelper, so storing must come first.
        UserHelper.getInstance(mContext).setGender("不限");
        tvSex.setText("不限");
        commit();
      }
    });
    btnFemale.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
          dialog.cancel();
        }
        UserHelper.getInstance(mContext).setGender("女");
        tvSex.setText("女");
        commit();
      }
    });
    btnMale.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
          dialog.cancel();
        }
        UserHelper.getInstance(mContext).setGender("男");
        tvSex.setText("男");
        commit();
      }
    });
  }

  /**
   * With an empty sex, the stored gender is read; otherwise the given value is stored and
   * committed. Any value other than 男 or 女 marks the "whatever" button.
   */
  private void initSexState(RadioButton btnWhatever, RadioButton btnMale, RadioButton btnFemale,
      String sex) {
    if (TextUtils.isEmpty(sex)) {
      sex = UserHelper.getInstance(mContext).getGender();
    } else {
      UserHelper.getInstance(mContext).setGender(sex);
      commit();
    }
    RadioButton btn = btnWhatever;
    if ("男".equals(sex)) {
      btn = btnMale;
    } else if ("女".equals(sex)) {
      btn = btnFemale;
    }
    if (btn != null) {
      btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sex_selected, 0);
    }
  }

  /**
   * Every commit sends the stored gender along with the id, plus each image whose path is set. If
   * building a part throws, the trace is printed and the request is still sent with the parts
   * added so far. The reply is not used.
   */
  private void commit() {
    MultipartEntity entity = new MultipartEntity();
    try {
      entity.addPart("id", new StringBody(UserHelper.getInstance(mContext).getUserId()));
      entity.addPart("gender",
          new StringBody(UserHelper.getInstance(mContext).getGender(), Charset.forName("UTF-8")));
      if (!TextUtils.isEmpty(avatarUrl)) {
        entity.addPart("avatar",
            new ByteArrayBody(ImageUtil.bitmapToByteArray(avatarUrl), avatarUrl));
      }
      if (!TextUtils.isEmpty(profileBgUrl)) {
        entity.addPart("backgroundpic",
            new ByteArrayBody(ImageUtil.bitmapToByteArray(profileBgUrl), profileBgUrl));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    AsyncTaskUtil.doPostWithMultiPart(mContext, "http://www.mealapp.example/api/user/updateProfie", entity,
        new AsyncTaskUtil.Callback() {
          @Override public void postResult(ResultHelper result) {
          }
        });
  }

  @Click void btnBirthdate(View v) {
    if (editable) {
      String extra = "";
      if (mUser != null) extra = mUser.getBirthday();
      startEditActivity("birthdate", extra);
    }
  }

  @Click void btnJob(View v) {
    if (editable) {
      String extra = "";
      if (mUser != null) extra = mUser.getCareer();
      startEditActivity("job", extra);
    }
  }

  @Click void btnIncome(View v) {
    if (editable) {
      String extra = "";
      if (mUser != null) extra = mUser.getIncome();
      startEditActivity("income", extra);
    }
  }

  @Click void btnTaste(View v) {
    if (editable) {
      String extra = "";
      if (mUser != null) extra = mUser.getTaste();
      startEditActivity("taste", extra);
    }
  }

  @Click void btnAddress(View v) {
    if (editable) {
      String extra = "";
      if (mUser != null) extra = mUser.getAddress();
      startEditActivity("address", extra);
    }
  }

  @Click void btnDisc(View v) {
    if (editable) {
      String extra = "";
      if (mUser != null) extra = mUser.getDiscription();
      startEditActivity("disc", extra);
    }
  }

  private void loadSelfInfo() {
    if (!DeviceUtil.isNetworkAvailable(mContext)) {
      UIHelper.toastMessage(mContext, R.string.network_not_connected);
    } else {
      // With no user from the extra there is no id to ask for, so nothing is requested.
      if (mUser != null) {
        RequestParams params = new RequestParams();
        params.put("current_id", mUser.getId());
        params.put("login_id", UserHelper.getInstance(mContext).getUserId());
        AsyncTaskUtil.doPost(mContext, "http://www.mealapp.example/api/user/detail", params,
            new AsyncTaskUtil.Callback() {
              @Override public void postResult(ResultHelper result) {
                User user = result.parseObj(User.class);
                if (user != null) {
                  // A reply that fails to parse keeps the current mUser, and initUser still
                  // refills the views from it.
                  mUser = user;
                }
                initUser();
              }
            });
      }
    }
  }

  private void initUser() {
    if (mUser != null) {

      // Both images are reloaded from the server URLs here, which replaces any cropped preview
      // shown by onActivityResult.
      ImageUtil.loadImg(mContext, mUser.getAvatar(), ivAvatar);
      ImageUtil.loadImg(mContext, mUser.getBackgroundpic(), ivProfileBg);
      tvName.setText(mUser.getUsername());
      tvConstellation.setText(mUser.getConstellatory());
      tvBirthdate.setText(mUser.getBirthday());
      tvAddress.setText(mUser.getAddress());
      tvDisc.setText(mUser.getDiscription());
      tvIncome.setText(mUser.getIncome());
      tvQualifi.setText(mUser.getAbility());
      tvTaste.setText(mUser.getTaste());
      tvSex.setText(mUser.getGender());
      tvJob.setText(mUser.getCareer());
    }
  }
}
