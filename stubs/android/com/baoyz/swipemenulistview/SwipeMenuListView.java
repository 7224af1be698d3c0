/*
 * Stand-in for the SwipeMenuListView library's list: swiping a row in the swipe direction, or
 * long-pressing it, shows the row's menu (built by the creator) in a PopupWindow over the row's
 * end; choosing an item dismisses it and reports the row, the menu and the item's index.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Opens a row's menu in a PopupWindow over the row's end once a swipe is released, where the
 * library slides the row aside as the finger moves. A long press also opens it here, through a
 * long-click listener that a later setOnItemLongClickListener call would replace. Choosing an item
 * always closes the menu, whereas the library closes it only when the listener returns true.
 */
public class SwipeMenuListView extends ListView {
    public static final int DIRECTION_LEFT = 1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int swipeDirection = DIRECTION_LEFT;
    private float downX;
    private float downY;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showMenu(position);
                return true;
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        this.swipeDirection = direction;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = (event.getX() - downX) * -swipeDirection;
            int position = pointToPosition((int) downX, (int) downY);
            if (dx > 2 * ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && dx > Math.abs(event.getY() - downY) && position != INVALID_POSITION) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                showMenu(position);
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void showMenu(final int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (menuCreator == null || row == null)
            return;
        final SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);
        LinearLayout bar = new LinearLayout(getContext());
        final PopupWindow popup = new PopupWindow(bar, LayoutParams.WRAP_CONTENT, row.getHeight(), true);
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            TextView button = new TextView(getContext());
            button.setText(item.title);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            button.setTextColor(item.titleColor);
            button.setBackground(item.background);
            button.setGravity(Gravity.CENTER);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (menuItemClickListener != null)
                        menuItemClickListener.onMenuItemClick(position, menu, index);
                }
            });
            bar.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
        }
        popup.showAsDropDown(row, 0, -row.getHeight(), Gravity.END);
    }
}
