/*
 * Switches a view between GONE, which frees its layout space, and VISIBLE.
 */
package cn.pritadex.app.utils;

import android.view.View;

public class ViewUtils {

    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }
}
