package cn.pritadex.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Draws the left drawable and the text as one block centred horizontally. The text is laid out
 * from the left and the whole canvas is shifted by half the free width.
 */
public class CenterTextView extends TextView {

    public CenterTextView(Context context) {
        super(context);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public CenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bodyWidth = getPaint().measureText(getText().toString());
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            bodyWidth += left.getBounds().width() + getCompoundDrawablePadding();
        }
        float free = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
        canvas.save();
        canvas.translate(Math.max(0, free / 2), 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
