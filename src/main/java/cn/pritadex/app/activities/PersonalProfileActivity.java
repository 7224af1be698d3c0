/*
 * Shows the signed-in user's own profile page. On each resume with a stored login it posts the
 * user's id to the user detail endpoint, keeps the parsed User in mUser, and fills in the avatar,
 * the background image and the message, follow and follower counts. The header share button and
 * every navigation button except the message one do nothing until that load has set mUser; after
 * that they open the matching screen with the user's id or the User itself. A visitor with no
 * login is sent to the login screen, and this activity closes during creation. A static field
 * exposes the live instance from view setup until destruction.
 */
package cn.pritadex.app.activities;

import android.os.Bundle;
import android.view.View;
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
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_profile)
public class PersonalProfileActivity extends BaseFragmentActivity {
    /**
     * Set to this screen once its views are bound and reset to null in onDestroy, so it is null
     * before afterView runs and after the activity is gone.
     */
    public static PersonalProfileActivity instance = null;

    @ViewById
    HeadView headView;

    @ViewById
    CircleImageView userAvatar;

    @ViewById
    ImageView ivProfileBg;

    @ViewById
    TextView btnSetting;

    @ViewById
    View btnFocusLy;

    @ViewById
    View btnFollowedLy;

    @ViewById
    View btnMessageLy;

    @ViewById
    TextView btnMeal;

    @ViewById
    TextView btnCredit;

    @ViewById
    TextView btnLike;

    @ViewById
    TextView btnOrder;

    @ViewById
    TextView tvMessageNum;

    @ViewById
    TextView tvFocusNum;

    @ViewById
    TextView tvFollowedNum;

    /**
     * Null until loadSelfInfo gets a parsed User, and the click handlers check it so taps before
     * the first load are ignored; a later load that fails to parse keeps the previous value.
     */
    User mUser;

    @AfterViews
    public void afterView() {
        headView.showShare();
        headView.setTitle("个人主页");
        headView.setBackgroundColor(getResources().getColor(R.color.half_transparent));
        // The share link appends the loaded user's id as the userId query value, so nothing is
        // shared while mUser is still null.
        headView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUser != null) {
                    showShare(mUser.getUsername(), mUser.getDiscription(), "http://www.app.example/user/other?userId=" + mUser.getId(), mUser.getAvatar());
                }
            }
        });

        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen so values changed while another screen was on top
        // are shown again; it is skipped when no login is stored.
        if (UserHelper.getInstance(mContext).isLogin()) {
            loadSelfInfo();
        }
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login there is no profile to load, so it hands over to the login screen and
        // closes itself.
        if (!UserHelper.getInstance(mContext).isLogin()) {
            UIHelper.toastMessage(mContext, R.string.unlogin);
            LoginActivity_.intent(mContext).start();
            finish();
        }
    }

    @Click
    void btnSetting(View v) {
        if (mUser != null) {
            SettingActivity_.intent(mContext).start();
        }
    }

    @Click
    void btnMeal(View v) {
        if (mUser != null) {
            MyMealActivity_.intent(mContext).extra("userid", mUser.getId()).start();
        }
    }

    /**
     * Bound by method name to a view with id btnMenu, which has no field in this class.
     */
    @Click
    void btnMenu(View v) {
        if (mUser != null) {
            MyMealMenuActivity_.intent(mContext).extra("userid", mUser.getId()).start();
        }
    }

    @Click
    void btnCredit(View v) {
        if (mUser != null) {
            CreditInoutActivity_.intent(mContext).extra("userid", mUser.getId()).start();
        }
    }

    @Click
    void btnLike(View v) {
        if (mUser != null) {
            MyLikeMealActivity_.intent(mContext).extra("userid", mUser.getId()).start();
        }
    }

    @Click
    void btnOrder(View v) {
        if (mUser != null) {
            MyPlaceOrderActivity_.intent(mContext).extra("userid", mUser.getId()).start();
        }
    }

    @Click
    void btnFocusLy(View v) {
        if (mUser != null) {
            MyFocusActivity_.intent(mContext)
                    .extra("flag", "focus")
                    .extra("userid", mUser.getId())
                    .start();
        }
    }

    @Click
    void btnFollowedLy(View v) {
        if (mUser != null) {
            MyFocusActivity_.intent(mContext)
                    .extra("flag", "followed")
                    .extra("userid", mUser.getId())
                    .start();
        }
    }

    /**
     * Unlike the other buttons this one needs no loaded user, so it still opens even if
     * loadSelfInfo never succeeded.
     */
    @Click
    void btnMessageLy(View v) {
        MessageActivity_.intent(mContext).extra("flag", "followed").start();
    }

    @Click
    void userAvatar(View v) {
        if (mUser != null) {
            PersonalInfoActivity_.intent(mContext).extra("user", mUser).start();
        }
    }

    private void loadSelfInfo() {
        if (!DeviceUtil.isNetworkAvailable(mContext)) {
            UIHelper.toastMessage(mContext, R.string.network_not_connected);
        } else {
            RequestParams params = new RequestParams();
            // login_id and current_id carry the same stored id, so the request is for the viewer's
            // own record.
            params.put("login_id", UserHelper.getInstance(mContext).getUserId());
            params.put("current_id", UserHelper.getInstance(mContext).getUserId());
            AsyncTaskUtil.doPost(mContext, "http://www.app.example/api/user/detail", params, new AsyncTaskUtil.Callback() {
                @Override
                public void postResult(ResultHelper result) {
                    User item = result.parseObj(User.class);
                    // A response that doesn't parse to a User leaves mUser and the views unchanged
                    // and shows no message.
                    if (item != null) {
                        mUser = item;
                        initSelf();
                    }
                }
            }, "正在加载");
        }
    }

    private void initSelf() {
        if (mUser != null) {
            ImageUtil.loadImg(mContext, mUser.getAvatar(), userAvatar);
            ImageUtil.loadImg(mContext, mUser.getBackgroundpic(), ivProfileBg);

            // Appending an empty string turns the count into a String, because TextView.setText
            // with an int would treat it as a resource id.
            tvMessageNum.setText(mUser.getNewmessagenum() + "");
            tvFocusNum.setText(mUser.getFollownum() + "");
            tvFollowedNum.setText(mUser.getFollewednum() + "");
        }
    }
}
