package cn.pritadex.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Measures tall enough for every row, for use inside a scrolling parent.
 */
public class SliderGridView extends GridView {

    public SliderGridView(Context context) {
        super(context);
    }

    public SliderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
