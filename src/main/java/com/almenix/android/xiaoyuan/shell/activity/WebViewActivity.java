package com.almenix.android.xiaoyuan.shell.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.almenix.android.xiaoyuan.shell.R;

/**
 * Shows the page at the "webUrl" extra; the "type" extra (0 privacy, 1 terms) picks the title.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xylxy_activity_web_view);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.app_title_bar);
        switch (getIntent().getIntExtra("type", -1)) {
            case 0:
                title.setText("隐私政策");
                break;
            case 1:
                title.setText("用户协议");
                break;
        }
        WebView webView = findViewById(R.id.web_view);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("webUrl"));
    }
}
