/*
 * A titleless dialog with a spinner and a text, which a touch outside does not cancel. While it is
 * shown, a Handler runnable rewrites the text every 400 ms as the message followed by one to three
 * dots. show restarts the cycle from one dot. stopDots or onStop removes the pending runnable so
 * it stops rescheduling itself.
 */
package cn.pritadex.app.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading dialog whose text is followed by dots cycling ".", "..", "..." until stopDots().
 */
public class CustomProgressDialog extends Dialog {

    private static final long DOT_INTERVAL = 400;

    /**
     * Tied to the looper of the thread that builds the dialog, so that thread must have one.
     */
    private final Handler mHandler = new Handler();
    private final TextView mText;
    private String mMessage = "";
    private int mDots = 0;

    private final Runnable mDotsRunnable = new Runnable() {
        @Override
        public void run() {
            // Cycles the count 1, 2, 3, 1: 0 becomes 1, 1 becomes 2, 2 becomes 3, and 3 becomes 1.
            mDots = mDots % 3 + 1;
            StringBuilder sb = new StringBuilder(mMessage);
            for (int i = 0; i < mDots; i++) {
                sb.append('.');
            }
            mText.setText(sb);
            // Reposts itself each time; only removeCallbacks ends the loop.
            mHandler.postDelayed(this, DOT_INTERVAL);
        }
    };

    public CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        mText = new TextView(context);
        mText.setPadding(pad, 0, 0, 0);
        layout.addView(mText);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    public void setMessage(String message) {
        // Null becomes an empty string so the runnable's StringBuilder always starts from a
        // string.
        mMessage = message == null ? "" : message;
        mText.setText(mMessage);
    }

    @Override
    public void show() {
        super.show();
        // Removing the pending runnable first keeps a second show from running two loops at double
        // speed.
        stopDots();
        mDots = 0;
        mHandler.post(mDotsRunnable);
    }

    public void stopDots() {
        mHandler.removeCallbacks(mDotsRunnable);
    }

    @Override
    protected void onStop() {
        stopDots();
        super.onStop();
    }
}
