/*
 * Connects page script to native actions. It registers itself under a name with an underscore
 * prefix and injects a script that defines the public object. The script numbers each call, stores
 * the page's function under that id and passes the id to postMessage. The native side later calls
 * back with the same id, and the script removes and invokes the stored function.
 */
package com.mitetia.mobile.javascript;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.mitetia.mobile.activity.CaptureActivity;
import com.mitetia.mobile.activity.WebViewActivity;
import com.mitetia.mobile.view.FsWebView;

import org.json.JSONObject;

import rx_activity_result2.RxActivityResult;

/**
 * 页面与应用之间的消息：页面调用 FXAPP.postMessageToApp(消息, 参数, 回调)，应用处理后以 JSON 数据调用回调。
 * 消息 startSafeKeyboard 用安全键盘输入，回调 {text}；scanQRCode 打开扫码页，回调 {result}。
 */
public class JavascriptBridge {
    private final WebViewActivity activity;
    private final String name;

    /**
     * @param name 页面中的对象名，null 时为 FXAPP
     */
    public JavascriptBridge(WebViewActivity activity, FsWebView webView, String name) {
        this.activity = activity;
        this.name = name == null ? "FXAPP" : name;
        // The native object takes the underscore name so the injected script can own the plain
        // name.
        webView.addJavascriptInterface(this, "_" + this.name);
        String n = this.name;
        // The || keeps an existing object, so injecting again into the same page does not reset
        // the counter or pending callbacks.
        webView.setPageScript("javascript:window." + n + "=window." + n + "||{n:0,c:{},"
                + "postMessageToApp:function(a,p,f){var i=String(++this.n);this.c[i]=f;_" + n + ".postMessage(a,JSON.stringify(p||{}),i);},"
                + "callback:function(i,d){var f=this.c[i];delete this.c[i];f&&f(d);}};");
    }

    @JavascriptInterface
    public void postMessage(String action, String params, String callbackId) {
        // JavaScript interface methods are called off the main thread, so the UI work is posted to
        // it.
        activity.runOnUiThread(() -> {
            // Any other action is ignored and gets no callback.
            if ("startSafeKeyboard".equals(action)) {
                SafeKeyboardHandler.getInstance().showKeyboard(activity, text -> callback(callbackId, "text", text));
            } else if ("scanQRCode".equals(action)) {
                RxActivityResult.on(activity).startIntent(new Intent(activity, CaptureActivity.class)).subscribe(result -> {
                    // A cancelled scan sends no callback, so the page's stored function stays
                    // pending.
                    if (result.resultCode() == Activity.RESULT_OK) {
                        callback(callbackId, "result", result.data().getStringExtra("SCAN_RESULT"));
                    }
                });
            }
        });
    }

    private void callback(String callbackId, String key, String value) {
        JsonObject data = new JsonObject();
        data.addProperty(key, value);
        // quote turns the id into a JSON string literal and the JsonObject prints as JSON, so id 3
        // with text ab gives FXAPP.callback("3",{"text":"ab"}).
        activity.callbackJs("javascript:" + name + ".callback(" + JSONObject.quote(callbackId) + "," + data + ");");
    }
}
