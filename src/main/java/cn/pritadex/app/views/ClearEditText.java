/*
 * Keeps a system clear icon in the right compound-drawable slot while the field has text, and
 * empties the field when a touch ends on it. A TextWatcher calls updateClear after every change,
 * and init calls it once for the starting text. onTouchEvent first checks that the slot still
 * holds this icon before testing where the tap landed.
 */
package cn.pritadex.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Shows a clear button at the right while there is text; tapping it empties the field.
 */
public class ClearEditText extends EditText {

    private Drawable mClear;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mClear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // 24 dp in pixels, for example 72 px at density 3; drawables passed to
        // setCompoundDrawables need explicit bounds.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        mClear.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClear();
            }
        });
        updateClear();
    }

    private void updateClear() {
        Drawable[] d = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(d[0], d[1], length() > 0 ? mClear : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the icon's width just inside the right padding, across the full height.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mClear
                && event.getX() >= getWidth() - getPaddingRight() - mClear.getBounds().width()
                && event.getX() <= getWidth() - getPaddingRight()) {
            setText("");
        }
        // The event still goes to EditText so its normal cursor and focus handling run.
        return super.onTouchEvent(event);
    }
}
