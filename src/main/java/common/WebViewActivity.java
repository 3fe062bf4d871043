package common;

import android.os.Bundle;
import android.webkit.WebView;

import base.BaseActivity;
import uk.org.unitasacademy.R;

/** A screen around a web view: the layout's web_view is set up, then its content loaded. */
public abstract class WebViewActivity extends BaseActivity {
    public WebView webView;

    public abstract int getLayoutId();

    public void configureWebView() {
    }

    public abstract void loadContent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        webView = findViewById(R.id.web_view);
        configureWebView();
        loadContent();
    }
}
