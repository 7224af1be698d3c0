/*
 * Shows another user's profile, identified by the userid extra, and lets the logged-in viewer
 * follow or unfollow that user. afterView sets up the header and posts the viewer and profile ids
 * to the user-detail endpoint. On reply, initUser loads the avatar and background and marks the
 * follow button. mUser stays null until that reply arrives, so sharing and most navigation clicks
 * do nothing before then. btnFocus works from userid directly and picks follow or unfollow from
 * the button's selected state.
 */
package cn.pritadex.app.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.bean.User;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.DeviceUtil;
import cn.pritadex.app.utils.ImageUtil;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.views.CircleImageView;
import cn.pritadex.app.views.HeadView;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_other_profile)
public class OthersProfileInfoActivity extends BaseFragmentActivity {

  /**
   * Id of the profile owner; sent as current_id when loading details and as objectid when
   * following.
   */
  @Extra String userid;
  @ViewById HeadView headView;
  @ViewById TextView btnMeal;
  @ViewById TextView btnLike;
  @ViewById View btnFollowedLy;
  @ViewById View btnFocusLy;
  @ViewById ImageView ivProfileBg;
  @ViewById CircleImageView userAvatar;
  @ViewById ImageButton btnFocus;

  /**
   * Null until the user-detail reply parses; every handler except userAvatar checks it before use.
   */
  User mUser;

  @AfterViews
  public void afterView() {
    headView.showShare();
    headView.setTitle("TA的主页");
    headView.setBackgroundColor(getResources().getColor(R.color.half_transparent));
    loadUserInfo();
    // The listener reads mUser when tapped, so a tap before the detail reply arrives does nothing.
    headView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (mUser != null) {
          showShare(mUser.getUsername(), mUser.getDiscription(),
              "http://www.mealapp.example/user/other?userId=" + mUser.getId(), mUser.getAvatar());
        }
      }
    });
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Viewers who are not logged in are sent to the login screen; finish() closes this screen but
    // does not return early from onCreate.
    if (!UserHelper.getInstance(mContext).isLogin()) {
      UIHelper.toastMessage(mContext, R.string.unlogin);
      LoginActivity_.intent(mContext).start();
      finish();
    }
  }

  @Click void btnMeal(View v) {
    if (mUser != null) {
      MyMealActivity_.intent(mContext).extra("userid", mUser.getId()).start();
    }
  }

  @Click void btnLike(View v) {
    if (mUser != null) {
      MyLikeMealActivity_.intent(mContext).extra("userid", mUser.getId()).start();
    }
  }

  @Click void btnMenu(View v) {
    if (mUser != null) {
      MyMealMenuActivity_.intent(mContext).extra("userid", mUser.getId()).start();
    }
  }

  @Click void btnOrder(View v) {
    if (mUser != null) {
      MyPlaceOrderActivity_.intent(mContext).extra("userid", mUser.getId()).start();
    }
  }

  @Click void btnFollowedLy(View v) {
    if (mUser != null) {
      MyFocusActivity_.intent(mContext)
          .extra("flag", "followed")
          .extra("userid", mUser.getId())
          .start();
    }
  }

  @Click void btnFocusLy(View v) {
    if (mUser != null) {
      MyFocusActivity_.intent(mContext)
          .extra("flag", "focus")
          .extra("userid", mUser.getId())
          .start();
    }
  }

  /**
   * There is no null check here; PersonalInfoActivity skips filling and reloading when its "user"
   * extra is null.
   */
  @Click void userAvatar(View v) {
    PersonalInfoActivity_.intent(mContext).extra("user", mUser).start();
  }

  @Click void btnFocus(View v) {
    if (!TextUtils.isEmpty(userid)) {

      String url = "http://www.mealapp.example/api/relation/follow";
      // A selected button means the viewer already follows this user, so the tap switches to the
      // unfollow endpoint.
      if (btnFocus.isSelected()) {
        url = "http://www.mealapp.example/api/relation/unfollow";
      }
      // The chosen URL is copied into a final local so the anonymous callback can tell which
      // action it was answering.
      final String action = url;
      RequestParams params = new RequestParams();
      // The logged-in user is the one who follows, and the profile owner is the object of the
      // relation.
      params.put("userid", UserHelper.getInstance(mContext).getUserId());
      params.put("objectid", userid);
      AsyncTaskUtil.doPost(mContext, action, params, new AsyncTaskUtil.Callback() {
        @Override public void postResult(ResultHelper result) {
          UIHelper.toastMessage(mContext, result.getData().getSuccess());
          // The new button state comes from the endpoint that was called: follow selects the
          // button, and unfollow clears it.
          if ("http://www.mealapp.example/api/relation/follow".equals(action)) {
            btnFocus.setSelected(true);
            return;
          }
          btnFocus.setSelected(false);
        }
      });
    }
  }

  private void loadUserInfo() {
    if (!DeviceUtil.isNetworkAvailable(mContext)) {
      UIHelper.toastMessage(mContext, R.string.network_not_connected);
    } else {
      RequestParams params = new RequestParams();
      // Both the viewer's id and the profile owner's id are sent, so the reply can describe the
      // relation between them.
      params.put("login_id", UserHelper.getInstance(mContext).getUserId());
      params.put("current_id", userid);
      AsyncTaskUtil.doPost(mContext, "http://www.mealapp.example/api/user/detail", params,
          new AsyncTaskUtil.Callback() {
            @Override public void postResult(ResultHelper result) {
              // A reply that fails to parse leaves mUser and the views as they were.
              User user = result.parseObj(User.class);
              if (user != null) {
                mUser = user;
                initUser();
              }
            }
          });
    }
  }

  private void initUser() {
    if (mUser != null) {
      ImageUtil.loadImg(mContext, mUser.getAvatar(), userAvatar);
      ImageUtil.loadImg(mContext, mUser.getBackgroundpic(), ivProfileBg);
      // This only ever selects the button; a false value leaves any state set earlier by btnFocus
      // in place.
      if (mUser.isFollow_me()) {
        btnFocus.setSelected(true);
      }
    }
  }
}
