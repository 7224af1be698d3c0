/*
 * Shows one web page inside the app, with its title and address taken from the title and website
 * intent extras.
 */
package cn.pritadex.app.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pritadex.app.R;
import cn.pritadex.app.views.HeadView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_webview)
public class WebviewActivity extends BaseActivity {
    @ViewById
    HeadView headView;
    @ViewById
    WebView webView;
    @Extra
    String website;
    @Extra
    String title;

    @AfterViews
    void initActivity() {
        headView.setTitle(title);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The client is set before this load, so link taps from the first page already stay in
        // this WebView.
        webView.loadUrl(website);
    }
}
