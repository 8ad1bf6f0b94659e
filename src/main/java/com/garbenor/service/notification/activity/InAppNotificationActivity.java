/*
 * Shows an HTML message from the launching intent in a WebView, with an optional title in a custom
 * action bar, and passes results back into the page. While the activity is in the foreground it
 * listens for broadcasts on a fixed action. Depending on their extras, it runs a named JavaScript
 * success or error callback in the page with JSON-encoded parameters. Page scripts can reach
 * native code through an interface object named "Native", which is registered only between
 * onResume and onPause. Leaving goes through onBackPressed, which can start a previous screen when
 * this activity is alone in its task.
 */
package com.garbenor.service.notification.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.garbenor.migraineapp.R;
import com.garbenor.service.notification.JavaScriptWebInterface;

import util.JsonUtils;

public class InAppNotificationActivity extends Activity implements View.OnClickListener {
    private static final String JAVA_SCRIPT_INTERFACE_NAME = "Native";
    private static final String HTML_PARAM_KEY = "html";
    private static final String TITLE_PARAM_KEY = "title";
    private WebView webView;
    /**
     * A broadcast without the error extra counts as success. An error broadcast that has no
     * ERROR_CALLBACK name is dropped silently.
     */
    private BroadcastReceiver inappNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.hasExtra("BUNDLE_INAPP_NOTIFICATION_ERROR")) {
                onSuccess(intent);
            } else {
                if (intent.hasExtra("ERROR_CALLBACK")) {
                    onError(intent);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_notification);
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts reach only a visible
        // activity. The two calls must stay paired, because unregistering a receiver that was
        // never registered throws.
        registerReceiver(inappNotificationReceiver, new IntentFilter("com.garbenor.migraineapp.InappNotification"));
        // webView is already set here, because setupUI runs in onCreate, which precedes onResume.
        webView.addJavascriptInterface(new JavaScriptWebInterface(this), JAVA_SCRIPT_INTERFACE_NAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(inappNotificationReceiver);
        webView.removeJavascriptInterface(JAVA_SCRIPT_INTERFACE_NAME);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupUI() {
        String title = getIntent().getStringExtra(TITLE_PARAM_KEY);
        TextView actionBarTextView = (TextView) findViewById(R.id.text_actionbar);
        actionBarTextView.setMaxLines(1);
        actionBarTextView.setEllipsize(TextUtils.TruncateAt.END);
        if (title != null) {
            actionBarTextView.setText(title);

        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        String html = getIntent().getStringExtra(HTML_PARAM_KEY);
        webView = (WebView) findViewById(R.id.html_view);
        // With no html extra, JavaScript stays disabled and the WebView shows nothing.
        if (html != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webView.loadData(html, "text/html; charset=utf-8", "UTF-8");
        }
        findViewById(R.id.inapp_layout_actionbar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.inapp_layout_actionbar) {
            onBackPressed();
        }
    }

    private void onSuccess(Intent intent) {
        // If toJson returns null, the concatenation below puts the text null inside the quotes, so
        // the callback receives 'null'.
        String param = JsonUtils.toJson(intent.getSerializableExtra("CALLBACK_PARAMS"));
        if (param != null) {
            // Escaping single quotes keeps the JSON inside the single-quoted JavaScript literal:
            // {"n":"it's"} becomes {"n":"it\'s"}.
            param = param.replace("'", "\\'");
        }
        String callbackName = intent.getStringExtra("SUCCESS_CALLBACK");
        // The name is pasted into the script unquoted, so only dotted identifier paths pass.
        if (!isValidCallbackName(callbackName)) {
            return;
        }
        String jsCode = "javascript: var callback=" + callbackName + ";callback('" + param + "');";
        loadJavascript(jsCode);
    }

    private void onError(Intent intent) {
        String errorCode = JsonUtils.toJson(intent.getSerializableExtra("BUNDLE_INAPP_NOTIFICATION_ERROR")).
                replace("'", "\\'");
        String callbackParams = JsonUtils.toJson(intent.getSerializableExtra("CALLBACK_PARAMS"));
        if (callbackParams != null) {
            callbackParams = callbackParams.replace("'", "\\'");
        }
        String callbackName = intent.getStringExtra("ERROR_CALLBACK");
        if (!isValidCallbackName(callbackName)) {
            return;
        }
        // The error callback receives the parameters first and the error code second, both as
        // single-quoted strings.
        String jsCode = "javascript: var callback=" + callbackName + ";callback('" + callbackParams + "', '" + errorCode + "');";
        loadJavascript(jsCode);
    }

    /**
     * Accepts one or more JavaScript identifiers joined by dots: "onDone" and "app.cb.onDone"
     * pass, while "cb()", "1cb", "a..b" and null fail.
     */
    private static boolean isValidCallbackName(String name) {
        return name != null
                && name.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
    }

    private void loadJavascript(String jsCode) {
        // Percent-encoding lets quotes, spaces and % travel inside a javascript: URL, and loadUrl
        // runs the decoded code in the page that is already loaded.
        String script = "javascript:" + Uri.encode(jsCode);
        webView.loadUrl(script);
    }

    @Override
    public void onBackPressed() {
        // With package "com.example" and extra "MainActivity", the intent is built with the action
        // string "com.example.MainActivity".
        if (isTaskRoot() && getIntent().hasExtra("NOTIFICATION_PREVIOUS_SCREEN")) {
            String packageName = getApplicationContext().getPackageName();
            String className = String.format("%s.%s", packageName, getIntent().getStringExtra("NOTIFICATION_PREVIOUS_SCREEN"));
            Intent activityIntent = new Intent(className);
            startActivity(activityIntent);
        }
        // Runs in every case, so a relaunch only adds the previous screen and this activity still
        // closes.
        finish();
    }
}
