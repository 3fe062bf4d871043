/*
 * Shows the welcome video in a full-screen web view with JavaScript enabled, loading the URL
 * passed in the "url" extra and tinting the view's background, with a close button that ends the
 * activity.
 */
package uk.co.dalnotra.reader.ui.library;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import common.WebViewActivity;

import uk.org.unitasacademy.R;

import views.CloseListener;

/** An activity that displays the welcome video. */
public class WelcomeVideoActivity extends WebViewActivity {

  @Override
  public final void configureWebView () {
    webView.getSettings().setJavaScriptEnabled(true);
  }

  @Override
  public final int getLayoutId () {
    return R.layout.library_welcome_video_activity;
  }

  @Override
  public final void loadContent () {
    String url = getIntent().getStringExtra("url");
    webView.loadUrl(url);
  }

  @Override
  public final void onCreate (Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int color = ContextCompat.getColor(this, R.color.library_welcome_video_background);
    // The colour is applied both as a drawable and as the web view's own background colour.
    webView.setBackground(new ColorDrawable(color));
    webView.setBackgroundColor(color);
    ImageButton button = findViewById(R.id.btn_close);
    button.setOnClickListener(new CloseListener(this));
  }
}
