/*
 * Stand-in for the auto-scroll ViewPager library's AutoScrollViewPager: once started, moves to the
 * next page every interval, wrapping to the first, until stopped or detached from the window.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Unlike the library's AutoScrollViewPager, which by default pauses while a finger is down and
 * resumes on release, this stub has no touch handling, so paging continues during a touch.
 */
public class AutoScrollViewPager extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;
    private final Runnable scrollToNext = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                int next = (getCurrentItem() + 1) % adapter.getCount();
                setCurrentItem(next, next != 0);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        handler.removeCallbacks(scrollToNext);
        handler.postDelayed(scrollToNext, interval);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(scrollToNext);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollToNext);
        super.onDetachedFromWindow();
    }
}
