/*
 * Shows short toasts from either a literal string or a string resource id; each call makes a new
 * Toast.
 */
package cn.pritadex.app.utils;

import android.content.Context;
import android.widget.Toast;

public class UIHelper {

    public static void toastMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
