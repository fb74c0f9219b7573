package com.selvitro.backgroundcapturecamera;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the privacy policy page: the link of R.string.fifth_step_links_privacy, the same one the
 * permission wizard's agreement page offers, loaded in a WebView.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        Spanned link = Html.fromHtml(getString(R.string.fifth_step_links_privacy));
        URLSpan[] urls = link.getSpans(0, link.length(), URLSpan.class);
        if (urls.length > 0) {
            webView.loadUrl(urls[0].getURL());
        }
    }
}
