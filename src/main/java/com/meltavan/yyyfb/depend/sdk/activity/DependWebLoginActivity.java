/*
 * Hosts the H5 login and settings pages in a WebView and answers their bridge calls. Handlers run
 * on the JavaBridge thread, and answers to the page and the final result are posted back to the
 * main thread. Enterprise login history goes through EnterpriseLoginInfoDao, the quick-login and
 * skip-notice switches through SharedPreferencesUtil, and fingerprint checks through IFAAUtil. The
 * activity reports to CredibleAuthSDK once, from closePage or from a back press the page does not
 * handle, and then finishes.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltavan.yyyfb.depend.sdk.R;
import com.meltavan.yyyfb.depend.sdk.core.CredibleAuthSDK;
import com.meltavan.yyyfb.depend.sdk.core.DependResult;
import com.meltavan.yyyfb.depend.sdk.dao.EnterpriseLoginInfoDao;
import com.meltavan.yyyfb.depend.sdk.entity.daoentity.EnterpriseLoginInfo;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.LoginResult;
import com.meltavan.yyyfb.depend.sdk.enumeration.DependMessage;
import com.meltavan.yyyfb.depend.sdk.ifaa.util.IFAAUtil;
import com.meltavan.yyyfb.depend.sdk.util.ConstUtil;
import com.meltavan.yyyfb.depend.sdk.util.SharedPreferencesUtil;
import com.meltavan.yyyfb.depend.sdk.util.StringUtil;
import com.valmeza.ifaa.AuthStatusCode;

/**
 * H5登录和设置页面。页面通过 dependBridge.callHandler(handlerName, data, callbackId) 调用app，
 * app以 dependCallback(callbackId, {code, msg, data}) 应答；页面加载完成后调用页面的initPage({appToken, accessToken})，
 * 返回键调用页面的onBackPressed，页面没有该函数时按H5取消关闭。登录页closePage的data带accessToken时为登录成功。
 */
public class DependWebLoginActivity extends Activity {
    /**
     * Boolean preference for fingerprint quick login; read as false when it was never set.
     */
    private static final String PREF_QUICK_LOGIN = "pref_quick_login";
    /**
     * Boolean preference for skipping the fingerprint notice; false when it was never set.
     */
    private static final String PREF_SKIP_BIO_NOTICE = "pref_skip_bio_notice";
    private WebView webView;
    /**
     * Set by the first respond call, so the SDK gets one result even if closePage and back both
     * arrive.
     */
    private boolean responded;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.depend_activity_web_login);
        webView = findViewById(R.id.depend_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The page reaches callHandler as dependBridge.callHandler; only methods marked
        // @JavascriptInterface are visible to it.
        webView.addJavascriptInterface(this, "dependBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load in this WebView, so a navigation inside it calls
                // initPage again with the same Intent tokens.
                JSONObject tokens = new JSONObject();
                tokens.put("appToken", getIntent().getStringExtra("appToken"));
                tokens.put("accessToken", getIntent().getStringExtra("accessToken"));
                view.evaluateJavascript(ConstUtil.JS_HANDLER_INIT_PAGE + "(" + tokens.toJSONString() + ")", null);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        String handler = ConstUtil.JS_HANDLER_BACK_PRESSED;
        // The script calls the page's handler and yields true, or yields false when no such
        // function exists; the callback receives that result as text.
        webView.evaluateJavascript("typeof " + handler + " == 'function' ? (" + handler + "(), true) : false", value -> {
            // Any value other than "true" ends the page as an H5 cancel with an empty LoginResult.
            if (!"true".equals(value)) {
                respond(DependMessage.JS_H5_CANCEL.getCode(), DependMessage.JS_H5_CANCEL.getMsg(), new LoginResult());
            }
        });
    }

    /**
     * 页面调用app的入口（在JavaBridge线程），应答在主线程回给页面
     */
    @JavascriptInterface
    public void callHandler(String handlerName, String data, String callbackId) {
        // Handlers that leave answer and answerData unchanged reply SUCCESS with null data.
        DependMessage answer = DependMessage.SUCCESS;
        Object answerData = null;
        try {
            switch (handlerName) {
                case ConstUtil.APP_HANDLER_SAVE_ENTERPRISE_LOGIN:
                    // A false return from saveOrUpdate becomes JS_SAVE_EXCEPTION, while data that
                    // does not parse throws and is caught below.
                    if (!EnterpriseLoginInfoDao.saveOrUpdate(JSON.parseObject(data, EnterpriseLoginInfo.class))) {
                        answer = DependMessage.JS_SAVE_EXCEPTION;
                    }
                    break;
                case ConstUtil.APP_HANDLER_DELETE_ENTERPRISE_LOGIN:
                    // data must be JSON with a recordId; whatever the DAO returns goes back to the
                    // page as data.
                    answerData = EnterpriseLoginInfoDao.deleteByRecordId(JSON.parseObject(data).getString("recordId"));
                    break;
                case ConstUtil.APP_HANDLER_QUERY_ENTERPRISE_LOGIN:
                    answerData = EnterpriseLoginInfoDao.query(ConstUtil.DEFAULT_MAX_LIMIT);
                    break;
                case ConstUtil.APP_HANDLER_BIO_AUTH:
                    // The fingerprint prompt starts on the main thread and answers the page
                    // itself, so this case returns before the common answer.
                    runOnUiThread(() -> biometricsAuth(callbackId));
                    return;
                case ConstUtil.APP_HANDLER_QUERY_BIO_LOGIN:
                    answerData = SharedPreferencesUtil.getInstance().get(PREF_QUICK_LOGIN, false);
                    break;
                case ConstUtil.APP_HANDLER_ENABLE_BIO_LOGIN:
                case ConstUtil.APP_HANDLER_DISABLE_BIO_LOGIN:
                    // One line serves both handlers: the stored value is true only for the enable
                    // handler.
                    SharedPreferencesUtil.getInstance().put(PREF_QUICK_LOGIN, ConstUtil.APP_HANDLER_ENABLE_BIO_LOGIN.equals(handlerName));
                    break;
                case ConstUtil.APP_HANDLER_QUERY_SKIP_BIO_NOTICE:
                    answerData = SharedPreferencesUtil.getInstance().get(PREF_SKIP_BIO_NOTICE, false);
                    break;
                case ConstUtil.APP_HANDLER_SET_SKIP_BIO_NOTICE:
                    // parseBoolean gives true only for the text "true" in any letter case; any
                    // other text, null included, stores false.
                    SharedPreferencesUtil.getInstance().put(PREF_SKIP_BIO_NOTICE, Boolean.parseBoolean(data));
                    break;
                case ConstUtil.APP_HANDLER_CLOSE_PAGE:
                    // Empty data gives an empty LoginResult, so a login page closed without data
                    // counts as a cancel.
                    LoginResult loginResult = StringUtil.isEmpty(data) ? new LoginResult() : JSON.parseObject(data, LoginResult.class);
                    // 设置页（带accessToken打开）关闭即完成；登录页没有返回accessToken时为取消
                    boolean cancel = !getIntent().hasExtra("accessToken") && StringUtil.isEmpty(loginResult.accessToken);
                    DependMessage message = cancel ? DependMessage.JS_H5_CANCEL : DependMessage.SUCCESS;
                    // respond runs on the main thread, where finish is called; closePage gets no
                    // dependCallback.
                    runOnUiThread(() -> respond(message.getCode(), message.getMsg(), loginResult));
                    return;
                default:
                    // An unknown handler name still gets an answer, with the exception code and
                    // null data.
                    answer = DependMessage.JS_CALL_HANDLER_EXCEPTION;
            }
        } catch (Exception e) {
            // Any exception, such as JSON that does not parse, is reported to the page as
            // JS_CALL_HANDLER_EXCEPTION and does not reach the bridge thread.
            answer = DependMessage.JS_CALL_HANDLER_EXCEPTION;
        }
        answer(callbackId, answer.getCode(), answer.getMsg(), answerData);
    }

    /**
     * 指纹认证：完成时应答成功，失败时以JS_CALL_HANDLER_EXCEPTION应答IFAA的提示，data为IFAA的返回码
     */
    private void biometricsAuth(String callbackId) {
        // Each IFAA outcome sends one answer with the same callbackId; onLoad and onStatus send
        // none.
        IFAAUtil.getInstance().auth(this, new IFAAUtil.IfaaAuthListener() {
            @Override
            public void onFinish(String message) {
                answer(callbackId, DependMessage.SUCCESS.getCode(), message, null);
            }

            @Override
            public void onFail(String code, String message) {
                answer(callbackId, DependMessage.JS_CALL_HANDLER_EXCEPTION.getCode(), message, code);
            }

            @Override
            public void onLoad() {
            }

            @Override
            public void onStatus(AuthStatusCode status) {
            }
        });
    }

    private void answer(String callbackId, int code, String msg, Object data) {
        DependResult<Object> answer = new DependResult<>();
        answer.code = code;
        answer.msg = msg;
        answer.data = data;
        // The callbackId is written as a quoted JSON string and the answer as a {code, msg, data}
        // object; posting to the main thread lets bridge-thread handlers call answer too.
        runOnUiThread(() -> webView.evaluateJavascript("dependCallback(" + JSON.toJSONString(callbackId) + ","
                + JSON.toJSONString(answer) + ")", null));
    }

    private void respond(int code, String msg, LoginResult loginResult) {
        if (responded) {
            return;
        }
        responded = true;
        DependResult<LoginResult> dependResult = new DependResult<>();
        dependResult.code = code;
        dependResult.msg = msg;
        dependResult.data = loginResult;
        // The result reaches CredibleAuthSDK before finish closes the page.
        CredibleAuthSDK.getInstance().response(dependResult);
        finish();
    }
}
