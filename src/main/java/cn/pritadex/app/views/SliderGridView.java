package cn.pritadex.app.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pictures grid of a list row; like MyGridView it measures tall enough for every row.
 */
public class SliderGridView extends MyGridView {

    public SliderGridView(Context context) {
        super(context);
    }

    public SliderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
