package uk.co.dalnotra.reader.ui.kodiak;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import common.WebViewActivity;
import settings.ReaderSettings;
import uk.org.unitasacademy.R;

/**
 * A Kodiak web form: the API's kodiak/&lt;form&gt; page, sent the auth token; the form ends by
 * going to kodiak/done, which closes the screen.
 */
public abstract class KodiakFormActivity extends WebViewActivity {

    /** The form's path under kodiak/. */
    public abstract String formPath();

    /** The form is done; the done URL's query says how. */
    public void onDone(Uri doneUrl) {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.web_view_activity;
    }

    @Override
    public void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        final String done = ReaderSettings.getApiRoot(this) + "kodiak/done";
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(done)) {
                    return false;
                }
                onDone(Uri.parse(url));
                return true;
            }
        });
    }

    @Override
    public void loadContent() {
        Map<String, String> headers = new HashMap<>();
        String token = ReaderSettings.getAuthToken(this);
        if (token != null) {
            headers.put("Authorization", token);
        }
        webView.loadUrl(ReaderSettings.getApiRoot(this) + "kodiak/" + formPath(), headers);
    }
}
