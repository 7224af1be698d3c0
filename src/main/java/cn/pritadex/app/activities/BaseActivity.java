package cn.pritadex.app.activities;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the plain activities. mContext is the activity itself, for the helpers, dialogs and
 * adapters that need an Activity.
 */
public class BaseActivity extends Activity {

    protected Activity mContext = this;

    protected void hideInputSoft() {
        hideInputSoft(this);
    }

    /** Hides the soft keyboard of the activity's focused view; BaseFragmentActivity uses it too. */
    static void hideInputSoft(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
