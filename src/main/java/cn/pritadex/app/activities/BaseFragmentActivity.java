package cn.pritadex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of the activities that hold support fragments. mContext is the activity itself.
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected Activity mContext = this;

    protected void hideInputSoft() {
        BaseActivity.hideInputSoft(this);
    }

    /**
     * Opens the system share sheet with the title, the text and the link.
     */
    protected void showShare(String title, String text, String url, String imageUrl) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, StringUtils.defaultString(text) + "\n" + url);
        startActivity(Intent.createChooser(send, title));
    }
}
