/*
 * Shows one web page under a title bar with a back button. start puts the title and URL into
 * intent extras under two string keys. onCreate binds the views, enables JavaScript and then calls
 * parseIntent, which reads those extras back, so the views must exist before the extras are
 * applied.
 */
package com.lorsaria;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private TextView title;
    private Button backup;

    // parseIntent reads both extras with these same key strings, so the keys must always change
    // together.
    public static void start(Activity act, String title, String url) {
        Intent intent = new Intent(act, WebViewActivity.class);
        intent.putExtra("webview_act_title", title);
        intent.putExtra("webview_load_url", url);
        act.startActivity(intent);
    }

    // This dereferences title and webView, so it only works after onCreate has bound them. The
    // extras are handed to setText and loadUrl as they are, with no defaulting when one is absent.
    public void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("webview_act_title");
            String url = intent.getStringExtra("webview_load_url");
            this.title.setText(title);
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        webView = (WebView) findViewById(R.id.declare_webview);
        title = (TextView) findViewById(R.id.title);
        backup = (Button) findViewById(R.id.backup);
        backup.setOnClickListener(this);
        initView();
        parseIntent();
    }

    private void initView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // The activity object itself is exposed to page scripts under the name "myobject", and
        // only on API 17 or later. On older versions no interface is added at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "myobject");
        }
    }

    @Override
    public void onClick(View v) {
        // The back button just closes the activity and does not step back through the page
        // history.
        if (v.getId()==R.id.backup) {
            finish();
        }
    }
}
