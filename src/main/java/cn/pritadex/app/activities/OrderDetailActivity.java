/*
 * Shows one placed order passed in as the mOrder extra, first from that passed copy and then from
 * a fresh server copy. initActivity fills the views straight away, then posts the order id to the
 * order-detail endpoint. When the reply arrives, it replaces mOrder only if it parses and has a
 * non-empty subject, and the views are filled again either way. The click handlers build a small
 * Meal or pass the meal id from the order to open the booking screen, the list of people who
 * ordered, or the meal detail screen.
 */
package cn.pritadex.app.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.bean.Meal;
import cn.pritadex.app.bean.PlaceOrder;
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

@EActivity(R.layout.activity_order_detail)
public class OrderDetailActivity extends BaseFragmentActivity {

  @ViewById HeadView headView;
  /**
   * Injected from the launching intent and later swapped for the server copy in loadOrderDetail;
   * the fill and click methods all read it at the time they run.
   */
  @Extra PlaceOrder mOrder;
  ////////////////order info//////////////////////
  @ViewById TextView mealSubject;
  @ViewById TextView mealTime;
  @ViewById TextView orderStatus;
  @ViewById TextView placeOrderTime;
  @ViewById TextView mealTotalNum;
  @ViewById TextView mealPrice;
  @ViewById TextView mealOrdernum;
  @ViewById TextView mealLocation;
  @ViewById ImageView ivMealPic;
  /////////////////host info/////////////////////
  @ViewById View btnOrderPersons;
  @ViewById TextView hostName;
  @ViewById TextView hostPhone;
  @ViewById TextView tvUserName;
  @ViewById CircleImageView userAvatar;

  @AfterViews
  void initActivity() {
    headView.setTitle("订单详情");
    // Filling before the request means the screen shows the passed-in data while the network call
    // is in flight.
    fillMeal();
    loadOrderDetail();
  }

  private void fillMeal() {
    if (mOrder != null) {
      mealSubject.setText(mOrder.getSubject());
      mealTime.setText(mOrder.getMealdate());
      // Only status codes 1 and 5 set a label; any other code leaves orderStatus with whatever
      // text it already had.
      if (1 == mOrder.getStat()) {

        orderStatus.setText("预订成功");
      } else if (5 == mOrder.getStat()) {
        orderStatus.setText("交易完成");
      }
      placeOrderTime.setText("下单时间:" + mOrder.getCreatedate());
      mealPrice.setText(mOrder.getPrice() + "元/人");
      // Appending "" makes the count a string; if the getter returns an int, passing it directly
      // would pick the resource-id overload of setText.
      mealTotalNum.setText(mOrder.getTotalnum() + "");
      mealOrdernum.setText(mOrder.getOrdernum() + "");
      mealLocation.setText(mOrder.getAddress());
      hostName.setText(mOrder.getUsername());
      hostPhone.setText(mOrder.getPhone());
      tvUserName.setText(mOrder.getUsername());
      ImageUtil.loadImg(mContext, mOrder.getImg(), ivMealPic);
      ImageUtil.loadImg(mContext, mOrder.getAvatar(), userAvatar);
    }
  }

  @Click
  void btnBook(View v) {
    // A user who is not logged in gets a toast and the login screen, and the booking is dropped
    // rather than resumed after login.
    if (!UserHelper.getInstance(mContext).isLogin()) {
      UIHelper.toastMessage(mContext, R.string.unlogin);
      LoginActivity_.intent(mContext).start();
      return;
    }
    // The order's fields are copied into a new Meal, with the order image stored as src1, so the
    // booking screen gets what it needs through the "mMeal" extra.
    Meal meal = new Meal();
    meal.setId(mOrder.getMealid());
    meal.setSubject(mOrder.getSubject());
    meal.setMealdate(mOrder.getMealdate());
    meal.setAddress(mOrder.getAddress());
    meal.setPrice(mOrder.getPrice());
    meal.setSrc1(mOrder.getImg());
    PlaceOrderActivity_.intent(mContext).extra("mMeal", meal).start();
  }

  @Click
  void btnOrderPersons(View v) {
    if (mOrder != null) {
      MealOrderUserActivity_.intent(mContext).extra("mealid", mOrder.getMealid()).start();
    }
  }

  @Click
  void ivMealPic(View v) {
    if (mOrder != null) {
      // Only the meal id is copied here, unlike btnBook, which copies the display fields as well.
      Meal meal = new Meal();
      meal.setId(mOrder.getMealid());
      MealDetailActivity_.intent(mContext).extra("mMeal", meal).start();
    }
  }

  private void loadOrderDetail() {
    if (mOrder != null) {
      // When offline, no request is made and the screen keeps the data from the extra.
      if (!DeviceUtil.isNetworkAvailable(mContext)) {
        UIHelper.toastMessage(mContext, R.string.network_not_connected);
      } else {
        RequestParams params = new RequestParams();
        params.put("id", mOrder.getId());
        AsyncTaskUtil.doPost(mContext, "http://www.mealapp.example/api/order/detail", params,
            new AsyncTaskUtil.Callback() {
              @Override
              public void postResult(ResultHelper result) {
                PlaceOrder order = result.parseObj(PlaceOrder.class);
                // A reply that fails to parse or has an empty subject is ignored and the current
                // mOrder is kept, but fillMeal still runs.
                if (order != null && !TextUtils.isEmpty(order.getSubject())) {
                  mOrder = order;
                }
                fillMeal();
              }
            }, "正在加载");
      }
    }
  }
}
