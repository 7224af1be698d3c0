/*
 * Lets the user choose a top-up quantity at 5 per unit and pays for it through the Alipay SDK.
 * btnPay posts the amount to the server. The callback hands the reply's order string to
 * PayTask.pay on a new thread, and the raw result is posted to mHandler, which shows a toast by
 * status code on the main thread. verify queries an order's status and shows the server's reply as
 * a toast.
 */
package cn.pritadex.app.activities;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.pritadex.app.R;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.views.HeadView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayResult;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_recharge)
public class RechargeActivity extends BaseActivity {
    @ViewById
    HeadView headView;
    @ViewById
    TextView tvPrice;
    @ViewById
    TextView tvBuyNum;

    @ViewById
    ImageButton btnPlus;
    @ViewById
    ImageButton btnMinus;

    @ViewById
    TextView tvTotalPrice;
    @ViewById
    Button btnPay;

    /**
     * Units to buy, starting at 5 and kept at 1 or more by btnMinus; every price label and the
     * posted price are buyNum × 5.
     */
    private int buyNum = 5;

    @AfterViews
    public void initView() {
        headView.setTitle("充值");
        // With the starting 5 units, both labels read 25.
        tvPrice.setText(buyNum * 5 + "");
        tvTotalPrice.setText(buyNum * 5 + "");
    }

    @Click
    void btnPlus() {
        buyNum++;
        tvBuyNum.setText(buyNum + "");
        tvPrice.setText(buyNum * 5 + "");
        tvTotalPrice.setText(buyNum * 5 + "");
    }

    @Click
    void btnMinus() {
        buyNum--;
        // Floors at 1, so pressing minus at 1 leaves the total at 5.
        if (buyNum < 1)
            buyNum = 1;
        tvBuyNum.setText(buyNum + "");
        tvPrice.setText(buyNum * 5 + "");
        tvTotalPrice.setText(buyNum * 5 + "");
    }

    @Click
    void btnPay(View view) {
        loadRechargeParmas();
    }

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Created during construction, so it is bound to the main thread's looper; the pay thread
     * posts its result here to reach the UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();

                    } else {
                        // “8000”代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                default:
                    break;
            }
        }
    };


    private void loadRechargeParmas() {
        RequestParams params = new RequestParams();
        params.put("payment", "2");
        // price is the total, not the unit price: 7 units send 35.
        params.put("price", buyNum * 5);
        params.put("buyerid", UserHelper.getInstance(mContext).getUserId());
        params.put("type", "2");

        AsyncTaskUtil.doPost(mContext, "http://www.app-server.example/api/pay/params", params, new AsyncTaskUtil.Callback() {
            @Override
            public void postResult(final ResultHelper helper) {

                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(mContext);
                        // The string passed to pay is the reply's success field; the SDK's raw
                        // result string is forwarded to mHandler, which parses it with PayResult.
                        String result = alipay.pay(helper.getData().getSuccess());

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();

            }
        });

    }

    /**
     * Posts an order id to the query endpoint and shows the reply's success field as a toast.
     */
    private void verify(String orderid) {
        RequestParams params = new RequestParams();
        params.put("payment", "2");
        params.put("orderid", orderid);
        AsyncTaskUtil.doPost(mContext, "http://www.app-server.example/api/pay/query", params, new AsyncTaskUtil.Callback() {
            @Override
            public void postResult(ResultHelper helper) {
                UIHelper.toastMessage(mContext, helper.getData().getSuccess());
            }
        });
    }

}
