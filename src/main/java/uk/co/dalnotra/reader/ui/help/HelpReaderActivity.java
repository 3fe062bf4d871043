/*
 * Loads a bundled help page into the inherited web view, choosing the asset from the HelpPage
 * value in the intent.
 */
package uk.co.dalnotra.reader.ui.help;

import java.util.Locale;

import common.WebViewActivity;
import uk.org.unitasacademy.R;

/** Shows a help page from the app's assets (help/&lt;page&gt;.html). */
public class HelpReaderActivity extends WebViewActivity {

    public enum HelpPage { CREDITS, LIBRARY }

    @Override
    public int getLayoutId() {
        return R.layout.web_view_activity;
    }

    @Override
    public void loadContent() {
        // The extra is required, since a missing one is null and name() then throws. Locale.ROOT
        // keeps the file name stable, so CREDITS loads help/credits.html on any device locale.
        HelpPage page = (HelpPage) getIntent().getSerializableExtra("uk.co.dalnotra.reader.helppage");
        webView.loadUrl("file:///android_asset/help/" + page.name().toLowerCase(Locale.ROOT) + ".html");
    }
}
