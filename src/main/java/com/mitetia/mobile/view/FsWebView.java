/*
 * A WebView with JavaScript and DOM storage turned on. It forwards page start, finish, error, URL
 * override, progress, title and file chooser events to one WebViewStatusListener. Each of those
 * callbacks uses statusListener, so setStatusListener must be called before any page loads. After
 * each page finishes, the script from setPageScript is run through loadUrl, which evaluates
 * javascript: addresses in the page. get and post URL-encode a parameter map as UTF-8 pairs and
 * either append them to the URL or send them as the POST body.
 */
package com.mitetia.mobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 应用的 WebView：启用 JS 和 DOM 存储，把页面加载状态交给 WebViewStatusListener
 */
public class FsWebView extends WebView {
    public interface WebViewStatusListener {
        void onPageFinished();

        void onPageStarted();

        void onProgressChanged(int newProgress);

        void onReceivedTitle(String title);

        void onReceivedError(int errorCode);

        boolean onShouldOverrideUrlLoading(String url);

        void openFileChooser(ValueCallback<Uri> uploadMsg);

        void openFileChooser5(ValueCallback<Uri[]> uploadMsg);
    }

    /**
     * Stays null until setStatusListener is called; each client callback below calls it without a
     * null check.
     */
    private WebViewStatusListener statusListener;

    /**
     * 每个页面加载完成后先执行的脚本
     */
    private String pageScript;

    public FsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                statusListener.onPageStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageScript != null) {
                    // Goes through the overridden loadUrl, so a "javascript:" script is evaluated
                    // in the finished page instead of replacing it. The script is run before the
                    // listener is told of the finish.
                    loadUrl(pageScript);
                }
                statusListener.onPageFinished();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                statusListener.onReceivedError(errorCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When the listener returns true, the WebView does not navigate to url itself.
                return statusListener.onShouldOverrideUrlLoading(url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                statusListener.onProgressChanged(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                statusListener.onReceivedTitle(title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                statusListener.openFileChooser5(filePathCallback);
                // Returning true tells the WebView the chooser is handled here. The listener then
                // holds filePathCallback and must hand the chosen URIs, or null to cancel, back
                // through it.
                return true;
            }
        });
    }

    public void setStatusListener(WebViewStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setPageScript(String pageScript) {
        this.pageScript = pageScript;
    }

    /**
     * javascript: 地址用 evaluateJavascript 执行，不替换当前页面，getUrl() 仍是页面地址
     */
    @Override
    public void loadUrl(String url) {
        // The prefix check is case-sensitive. For example, "javascript:init()" becomes
        // evaluateJavascript("init()").
        if (url.startsWith("javascript:")) {
            // The null result callback means the script's return value is dropped.
            evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            super.loadUrl(url);
        }
    }

    public void get(String url, Map<String, String> params) {
        String query = encode(params);
        // Example: url "a?x=1" with params {k: v} loads "a?x=1&k=v", and url "a" loads "a?k=v". An
        // empty map loads url unchanged.
        loadUrl(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query);
    }

    public void post(String url, Map<String, String> params) {
        // The encoded pairs become the body bytes as UTF-8; an empty map posts an empty body.
        postUrl(url, encode(params).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds "k1=v1&k2=v2" in the map's iteration order. String.valueOf turns a null value into
     * "null", and URLEncoder form-encodes, so a space becomes "+".
     */
    private static String encode(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The "=" is always appended, so after the first entry the builder is never empty
                // and later entries get the "&" separator.
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every runtime to support UTF-8, so this only wraps a checked exception
            // the encode calls declare.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
