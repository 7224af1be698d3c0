/*
 * Confirms an order for one meal passed in as an extra. Each resume shows the meal's picture,
 * subject, date, address and price, reads the stored credit total, and decides whether the pay
 * button leads to recharge or to payment. Payment posts the meal id and user id to the order
 * endpoint and closes the screen when the server reports success. The total read in initMeal is
 * kept in creditTotal and tested again by btnPay, so the button label and its action stay in step
 * until the next resume.
 */
package cn.pritadex.app.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.bean.Meal;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.ImageUtil;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.views.HeadView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_place_order)
public class PlaceOrderActivity extends BaseActivity {

    @ViewById
    HeadView headView;

    @ViewById
    TextView tvMealDate;

    @ViewById
    TextView tvMealAddress;

    @ViewById
    TextView tvMealSubject;

    @ViewById
    ImageView icMealPic;

    @ViewById
    TextView tvMealPrice;

    @ViewById
    TextView tvCashCouponNum;

    @ViewById
    TextView tvTotalPrice;

    @ViewById
    CheckBox cbUseBalance;

    @ViewById
    TextView tvNoBalance;

    @ViewById
    Button btnPay;

    /**
     * Filled from the launching intent; when it is absent the meal views stay empty, creditTotal
     * stays 0 and paying only shows an error toast.
     */
    @Extra
    Meal mMeal;

    ArrayList<String> mSelectPath;

    /**
     * Credit total cached by initMeal; btnPay uses this copy instead of reading storage again.
     */
    int creditTotal;

    @AfterViews
    public void initView() {
        headView.setTitle("订单信息");

        // A visitor with no login is sent to the login screen while this activity stays open
        // beneath it, so it shows again once that screen closes.
        if (!UserHelper.getInstance(mContext).isLogin()) {
            UIHelper.toastMessage(mContext, R.string.unlogin);
            LoginActivity_.intent(mContext).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // read on every resume, so a balance saved meanwhile (by a login) counts
        initMeal();
    }

    private void initMeal() {
        if (mMeal != null) {
            ImageUtil.loadImg(mContext, mMeal.getSrc1(), icMealPic);
            tvMealSubject.setText(mMeal.getSubject());
            tvMealDate.setText(mMeal.getMealdate());
            tvMealAddress.setText(mMeal.getAddress());
            tvMealPrice.setText(mMeal.getPrice() + "");
            tvTotalPrice.setText("￥" + mMeal.getPrice());

            // The halving below uses integer division and rounds down: 99 credits count as 49, so
            // a meal priced 50 needs a recharge, while 100 credits cover it.
            creditTotal = UserHelper.getInstance(mContext).getCredittotal();

            // Credits count at half their value toward the meal price
            if (creditTotal / 2 < mMeal.getPrice()) {
                btnPay.setText("去充值 ");
                tvNoBalance.setVisibility(View.VISIBLE);
                cbUseBalance.setVisibility(View.GONE);
            } else {
                btnPay.setText("去支付 ");
                tvNoBalance.setVisibility(View.GONE);
                cbUseBalance.setVisibility(View.VISIBLE);
            }
        }
    }

    @Click
    void btnPay(View v) {
        if (mMeal == null) {
            UIHelper.toastMessage(mContext, "饭局信息获取失败，请返回重试");
        } else {
            // Same test as in initMeal, so what the button does matches the label it was given.
            if (creditTotal / 2 < mMeal.getPrice()) {
                RechargeActivity_.intent(mContext).start();
            } else {
                // An order is placed only when the balance box is ticked; otherwise a toast says
                // that only the balance can be used to pay.
                if (cbUseBalance.isChecked()){
                    placeOrder();
                }  else {
                    UIHelper.toastMessage(mContext, "只能使用余额进行支付");
                }
            }
        }
    }

    private void placeOrder() {
        RequestParams params = new RequestParams();
        params.put("mealid", mMeal.getId());
        params.put("userid", UserHelper.getInstance(mContext).getUserId());
        AsyncTaskUtil.doPost(mContext, "http://www.app.example/api/order", params, new AsyncTaskUtil.Callback() {
            @Override
            public void postResult(ResultHelper result) {
                // The screen closes with the server's message only on success; on failure the
                // callback does nothing, so the user stays here and can tap pay again.
                if (result.isSuccess()) {
                    UIHelper.toastMessage(mContext, result.getData().getSuccess());
                    finish();
                }
            }
        });

    }
}
