/*
 * A ListView with a header whose height follows a downward drag from the top. Releasing past 60 dp
 * calls onRefresh, and a footer text calls onLoadMore when tapped. onTouchEvent tracks raw Y
 * between events in mLastY and grows the header by the drag divided by 1.8 through
 * setHeaderHeight. On release it collapses the header to zero. mPull mirrors the header's height
 * and is shared by the touch handler and setPullRefreshEnable.
 */
package cn.pritadex.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down refresh header and a tap-to-load-more footer. The header is always
 * row 0, so adapter items start at position 1.
 */
public class XListView extends ListView {

    /**
     * Both callbacks are called from touch and click handling on the view's thread.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private TextView mHeaderText;
    private TextView mFooterText;
    private boolean mRefreshEnable = true;
    /**
     * -1 means no gesture is being tracked; it is reset on up or cancel.
     */
    private float mLastY = -1;
    private float mPull;
    /**
     * Release distance in pixels that triggers a refresh: 60 dp, for example 120 px at density 2.
     */
    private int mThreshold;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The texts sit inside wrapper layouts: a list row keeps its measured size even when GONE, the
     * wrapper does not.
     */
    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mThreshold = (int) (60 * density);

        LinearLayout header = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        // Height 0 hides the header until a pull; setHeaderHeight later edits this same
        // LayoutParams.
        header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, so a tap on it is not reported as an item click.
        addHeaderView(header, null, false);
        setHeaderDividersEnabled(false);

        LinearLayout footer = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setText("加载更多");
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLoadMore();
                }
            }
        });
        footer.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (48 * density)));
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mRefreshEnable = enable;
        if (!enable) {
            // Collapses a header that may be partly pulled open.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private void setHeaderHeight(float height) {
        // Negative heights clamp to 0, which is how an upward drag closes the header.
        mPull = Math.max(0, height);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
        lp.height = (int) mPull;
        mHeaderText.setLayoutParams(lp);
        mHeaderText.setText(mPull >= mThreshold ? "松开刷新" : "下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the last position when no DOWN was seen here, so the first MOVE gives a small dy
        // instead of a jump measured from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // Acts only with row 0 visible; once the header is open, upward moves are also
            // consumed so they shrink it instead of scrolling.
            if (mRefreshEnable && getFirstVisiblePosition() == 0 && (mPull > 0 || dy > 0)) {
                // Dividing by 1.8 damps the drag: 108 px of finger travel adds 60 px of header.
                setHeaderHeight(mPull + dy / 1.8f);
                // Keeps row 0 in view while the header grows.
                setSelection(0);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mLastY = -1;
            if (mPull > 0) {
                // The refresh decision is taken before the reset, because setHeaderHeight(0) sets
                // mPull to 0.
                boolean refresh = mPull >= mThreshold;
                setHeaderHeight(0);
                if (refresh && mListener != null) {
                    mListener.onRefresh();
                }
                // Cancel so the pull is not taken as a tap on the row under the finger.
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
}
