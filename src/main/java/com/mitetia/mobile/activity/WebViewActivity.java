/*
 * Hosts the app's web portal in an FsWebView and links it to native features. onCreate wires the
 * view listeners, loads the start page (GET or POST with Intent extras), applies any deep link,
 * copies WebView cookies into the shared OkHttp cookie jar, and then runs the privacy, permission,
 * update and root checks. Page callbacks hide the progress bar, inject script for error redirects
 * and password fields, and toggle the back bar. File-chooser callbacks park a ValueCallback in
 * uploadMsg or uploadMsg5 until a camera result, a gallery result or a cancel answers it and
 * clears the field. onPause stamps pauseDate so that onResume can reload the start page after a
 * long absence.
 */
package com.mitetia.mobile.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mitetia.mobile.R;
import com.mitetia.mobile.config.ConfigKey;
import com.mitetia.mobile.config.ConfigUtil;
import com.mitetia.mobile.javascript.JavascriptBridge;
import com.mitetia.mobile.javascript.SafeKeyboardHandler;
import com.mitetia.mobile.network.builtin.DefaultCookieJar;
import com.mitetia.mobile.update.UpdateCenter;
import com.mitetia.mobile.util.AppUtils;
import com.mitetia.mobile.util.DownLoadUtil;
import com.mitetia.mobile.util.FileCopyUtils;
import com.mitetia.mobile.util.FileUtils;
import com.mitetia.mobile.util.RootCheck;
import com.mitetia.mobile.view.CustomDialog;
import com.mitetia.mobile.view.FsWebView;
import com.mitetia.mobile.view.PermissionDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import rx_activity_result2.RxActivityResult;

/**
 * 应用加载页
 */
public class WebViewActivity extends BaseActivity {

    /**
     * 两次点击退出时间间隔
     */
    private static final long INTERVAL_TIME = 2 * 1000;

    /**
     * 第一次点击退出时间
     */
    private long exitTime = 0;

    /**
     * webView控件，要求id为web_fswebview
     */
    private FsWebView webView;
    /**
     * 进度条控件，要求id为web_progressbar
     */
    private ProgressBar progressBar;
    /**
     * 返回按钮，要求为id为web_back_button
     */
    private RelativeLayout backButtonLayout;
    /**
     * web的URL地址
     */
    private String url;

    /**
     * -1 means the activity has not been paused yet; otherwise it holds the wall-clock millis of
     * the last onPause, read by checkUserLoginStatus.
     */
    private long pauseDate = -1;

    /**
     * Read from the Intent extra "type"; only "post" makes startLoadURL use POST, and anything
     * else, including null, uses GET.
     */
    private String type;

    /**
     * Pending single-URI file-chooser callback; null when nothing is waiting; cleared after it is
     * answered.
     */
    private ValueCallback<Uri> uploadMsg;

    /**
     * Pending multi-URI chooser callback; it is answered with an array, which is empty when the
     * choice was cancelled or failed.
     */
    private ValueCallback<Uri[]> uploadMsg5;

    /**
     * Target of the latest camera capture; doCapture sets it before launching the camera and
     * onCaptureActivityResult checks that it exists.
     */
    private File mCurrentPhotoFile;

    /**
     * Folder named after the app_name string on external storage, created in initWebView; camera
     * captures and saved web images go here.
     */
    File photoDirectory;

    /**
     * initWebView must run first because it assigns webView, url and type, which the later steps
     * read; loadFromURI runs after startLoadURL so a deep link's load is issued after the start
     * page request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // 隐藏顶部默认导航栏
        hideActionBar();
        initWebView();
        startLoadURL();
        loadFromURI();
        syncCookie();
        checkUpdate();
        showPrivacyPolicy();
        checkRoot();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one, where pauseDate is still -1 and nothing
        // reloads.
        checkUserLoginStatus();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down counts, so holding back does not repeat; back navigation runs
        // only when hideKeyboard() returns false, so a press that closes the safe keyboard does
        // nothing else.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (!SafeKeyboardHandler.getInstance().hideKeyboard()) {
                back();
            }
        }

        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // loadFromURI reads getIntent(), so the new intent must replace the stored one first or
        // the old deep link would be read again.
        setIntent(intent);
        loadFromURI();
    }

    @Override
    protected void onPause() {
        // Stamped before the superclass call so the time of leaving is recorded for the resume
        // check.
        pauseDate = System.currentTimeMillis();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    /**
     * 在UI线程中执行传入的js
     */
    public void callbackJs(final String content) {
        // WebView calls must happen on the UI thread, so the script is posted there and callers on
        // any thread can use this; content is passed to loadUrl and is expected to be a
        // "javascript:" URL.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(content);
            }
        });
    }

    /**
     * 返回方法
     */
    private void back() {
        // The exit path applies when the URL is unknown, the portal index page is showing, or
        // there is no history; in every other case back navigates the page history.
        if (webView.getUrl() == null || webView.getUrl().indexOf("https://etax.shaanxi.chinatax.gov.cn/app/assets/portal/index.html") >= 0 || !webView.canGoBack()) {
            // Double press to exit: a press at 10,000 ms shows the toast; a second press at 11,500
            // gives 1,500 ≤ 2,000 and finishes, while one at 12,500 gives 2,500 and restarts the
            // window.
            if ((System.currentTimeMillis() - exitTime) > INTERVAL_TIME) {
                Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Resets the page's tab to index 0 through script before finishing and setting the
                // inherited exit flag.
                webView.loadUrl("javascript:FXUI.setIndexTab(0);");
                exit = true;
                finish();
            }
        } else {
            webView.goBack();
        }
    }

    /**
     * 初始化webview相关信息
     */
    private void initWebView() {
        // Built from the external storage root plus the app name, so captures and saved images
        // share one folder.
        photoDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name));
        if (!photoDirectory.exists()) {
            photoDirectory.mkdirs();
        }

        progressBar = findViewById(R.id.web_progressbar);
        backButtonLayout = findViewById(R.id.web_back_button);
        webView = findViewById(R.id.web_fswebview);
        // 实现app调用h5的逻辑
        new JavascriptBridge(this, webView, null);

        webView.setStatusListener(new FsWebView.WebViewStatusListener() {
            @Override
            public void onPageFinished() {
                // Order on each finished page: hide progress, check the body for a JSON error,
                // copy any cookies the page set to the native cookie jar, hook password fields,
                // then update the back bar for the new URL.
                progressBar.setVisibility(View.GONE);
                handleError();
                syncCookie();
                // 当前处于登录界面时，启用安全键盘密码输入功能
                initSafeKeyboardInvoke();
                // 设置返回按钮显示（0：显示；8：不显示）
                setBackButton();
            }

            @Override
            public void onPageStarted() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onProgressChanged(int newProgress) {
                // Progress up to 40 is shown as is, 41–79 is shifted up by 20 (60 shows as 80),
                // and 80 or more hides the bar.
                if (newProgress >= 80) {
                    progressBar.setVisibility(View.GONE);
                } else if (newProgress > 40) {
                    progressBar.setProgress(newProgress + 20);
                } else {
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(String title) {

            }

            /**
             * 网络出错，跳转到错误页面。<br/>
             * 错误页面存放于assets目录下的error.html
             *
             * @param errorCode 错误代码
             */
            @Override
            public void onReceivedError(int errorCode) {
                try {
                    // The asset is copied to a file and read back, then its {error_code}
                    // placeholder is filled, e.g. code -2 becomes "-2"; any failure is swallowed
                    // and the WebView keeps what it shows.
                    File file = FileUtils.fileFromAsset(WebViewActivity.this, "error.html");
                    String content = FileCopyUtils.copyToString(new FileReader(file));
                    content = content.replace("{error_code}", String.valueOf(errorCode));
                    webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
                } catch (Exception ignored) {
                }
            }

            @Override
            public boolean onShouldOverrideUrlLoading(String url) {
                try {
                    // The scheme keeps its colon, so "tel:123" yields "tel:" and configured
                    // entries must include the colon to match.
                    String scheme = url.substring(0, url.indexOf(":") + 1);
                    List<String> schemeList = ConfigUtil.getList(ConfigKey.KEY_OPEN_APP_SCHEME.getKey());
                    // Returning true stops the WebView from loading a matched URL itself; if
                    // startActivity throws, for example because no app handles the URI, the catch
                    // falls through to false and the WebView tries to load it.
                    if (schemeList.contains(scheme)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    //do nothing
                }
                return false;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // Stores the callback before showing the dialog, because every dialog path answers
                // whichever field is set.
                WebViewActivity.this.uploadMsg = uploadMsg;
                showGetPhotoDialog();
            }

            @Override
            public void openFileChooser5(ValueCallback<Uri[]> uploadMsg) {
                WebViewActivity.this.uploadMsg5 = uploadMsg;
                showGetPhotoDialog();
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WebView.HitTestResult result = webView.getHitTestResult(); // 图片类型
                // Only images and image links offer the save dialog; returning false leaves the
                // long press unconsumed for default handling.
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    showSaveImgDialog(result);
                }
                return false;
            }
        });

        // Start page with the app id query; checkUserLoginStatus also reloads this value after a
        // long pause.
        url = "https://etax.shaanxi.chinatax.gov.cn/app/assets/portal/index.html?FxAppId=YOUR_FX_APP_ID";
        try {
            // A missing extra gives null, which startLoadURL treats as GET.
            type = getIntent().getStringExtra("type");
        } catch (Exception e) {
            // do nothing
        }

        ImageView refreshButton = findViewById(R.id.web_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        Button backButton = findViewById(R.id.web_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This bar button goes back in history directly, without the double-press exit
                // logic of back().
                webView.goBack();
            }
        });
    }

    /**
     * 开启网络请求
     */
    private void startLoadURL() {
        // Each key of the "params" Bundle is copied as a string; Bundle.getString returns null for
        // a value of another type, so such entries map to null.
        Map<String, String> params = new HashMap<String, String>();
        try {
            Bundle bundle = getIntent().getBundleExtra("params");
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    params.put(key, bundle.getString(key));
                }
            }
        } catch (Exception ex) {
            // do nothing
        }

        // 设置开始加载的url地址
        if ("post".equals(type)) {
            webView.post(url, params);
        } else {
            webView.get(url, params);
        }
    }

    /**
     * 弹出获取图片相关对话框
     */
    private void showGetPhotoDialog() {
        // Bottom-sheet chooser whose every path ends by answering the pending upload callback:
        // close and cancel give an empty answer, a denied permission gives an empty answer, and a
        // granted one launches the camera or gallery.
        final Dialog photoDialog = new Dialog(this, R.style.popup_dialog_theme);
        View contentView = getLayoutInflater().inflate(R.layout.photo_dialog, null);
        contentView.findViewById(R.id.photo_dialog_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answers first and then cancels; the cancel listener then finds both fields null,
                // so the callback is not answered twice.
                resetUploadMsg(null);
                photoDialog.cancel();
            }
        });
        contentView.findViewById(R.id.photo_dialog_capture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RxPermissions(WebViewActivity.this).request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                    if (granted) {
                        //请求成功
                        doCapture();
                    } else {
                        resetUploadMsg(null);
                    }
                });
                // dismiss(), unlike cancel(), does not fire the OnCancelListener, so the chooser
                // stays pending while permission and the camera run.
                photoDialog.dismiss();
            }
        });
        contentView.findViewById(R.id.photo_dialog_gallery_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RxPermissions(WebViewActivity.this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                    if (granted) {
                        //请求成功
                        doPickPhotoFromGallery();
                    } else {
                        resetUploadMsg(null);
                    }
                });
                photoDialog.dismiss();
            }
        });

        photoDialog.setContentView(contentView);
        photoDialog.setCancelable(false);
        photoDialog.setCanceledOnTouchOutside(true);
        // Touching outside (or back) cancels: the page's chooser gets an empty answer.
        photoDialog.setOnCancelListener(dialog -> resetUploadMsg(null));
        // Full width, content height and bottom gravity make the dialog a sheet along the screen's
        // lower edge.
        WindowManager.LayoutParams params = photoDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        final Window window = photoDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.popup_dialog_animation);
        photoDialog.show();
    }

    final void doCapture() {
        // Timestamped name with an "IMG_" prefix and a ".jpg" suffix inside photoDirectory; the
        // file is kept in a field so the result handler can find it.
        final String fileName = new SimpleDateFormat("'IMG_'yyyyMMddHHmmsss").format(new Date()) + ".jpg";
        mCurrentPhotoFile = new File(photoDirectory, fileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to this file instead of returning a
        // thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
        // RxActivityResult delivers the result to the handler below, so onActivityResult is not
        // involved.
        RxActivityResult.on(this).startIntent(intent).subscribe(result -> onCaptureActivityResult(result.resultCode(), result.data()));
    }

    /**
     * On success the photo's file URI goes to whichever callback is pending, single-URI first; if
     * the file was not written the chooser gets an empty answer. On failure any URI in data is
     * passed on and both fields are cleared.
     */
    public void onCaptureActivityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (uploadMsg != null && mCurrentPhotoFile.exists()) {
                uploadMsg.onReceiveValue(Uri.fromFile(mCurrentPhotoFile));
                uploadMsg = null;
            } else if (uploadMsg5 != null && mCurrentPhotoFile.exists()) {
                uploadMsg5.onReceiveValue(new Uri[]{Uri.fromFile(mCurrentPhotoFile)});
                uploadMsg5 = null;
            } else {
                resetUploadMsg(null);
            }
        } else {
            resetUploadMsg(data == null ? null : data.getData());
        }
    }

    final void doPickPhotoFromGallery() {
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Sets the image MIME type alongside the same MediaStore URI so the picker offers images
        // only.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        RxActivityResult.on(this).startIntent(intent).subscribe(result -> onPickPhotoFromGalleryActivityResult(result.resultCode(), result.data()));
    }

    /**
     * Same pattern as the camera result, but the URI comes from the returned Intent; a missing URI
     * gives an empty answer.
     */
    public void onPickPhotoFromGalleryActivityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            final Uri uri = data == null ? null : data.getData();

            if (uploadMsg != null && uri != null) {
                uploadMsg.onReceiveValue(uri);
                uploadMsg = null;
            } else if (uploadMsg5 != null && uri != null) {
                // Read permission on the picked URI is granted to this app's own package before it
                // is handed to the multi-URI callback.
                grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uploadMsg5.onReceiveValue(new Uri[]{uri});
                uploadMsg5 = null;
            } else {
                resetUploadMsg(null);
            }
        } else {
            resetUploadMsg(data == null ? null : data.getData());
        }
    }

    /**
     * 重置图片上传字段
     *
     * @param value 值
     */
    private void resetUploadMsg(Uri value) {
        // Answers and clears both pending callbacks: the single form gets the value as is,
        // possibly null, and the multi form gets an empty array for null, otherwise a one-element
        // array. With nothing pending it does nothing.
        if (uploadMsg != null) {
            uploadMsg.onReceiveValue(value);
            uploadMsg = null;
        }
        if (uploadMsg5 != null) {
            uploadMsg5.onReceiveValue(value == null ? new Uri[0] : new Uri[]{value});
            uploadMsg5 = null;
        }
    }


    /**
     * 当页面加载为error状态是 跳转到错误页面
     */
    private void handleError() {
        // When the page body is plain JSON such as {"flag":"error","errMsg":"a b"}, the script
        // navigates to the relative error path with errMsg=a%20b; location.replace keeps the
        // failed page out of history, and a body not starting with '{' is left alone.
        String js = "javascript:var content = document.body.outerText;"
                + "if (content.indexOf('{') == 0) {"
                + "var response = JSON.parse(content);"
                + "if (response.flag === 'error'){"
                + "window.location.replace('/mtax/error?errMsg=' + encodeURIComponent(response.errMsg))"
                + "}}";

        webView.loadUrl(js);
    }

    /**
     * 同步cookie
     */
    private void syncCookie() {
        // The cookie header looks like "a=1; b=2"; removing all spaces and splitting on ';' gives
        // "a=1" and "b=2", each parsed for the portal URL and saved so native requests share the
        // WebView session; no cookies gives null and nothing is saved.
        String cookies = CookieManager.getInstance().getCookie("https://etax.shaanxi.chinatax.gov.cn/app");
        if (cookies != null) {
            List<Cookie> list = new ArrayList<Cookie>();
            String[] cookieArray = cookies.replaceAll(" ", "").split(";");
            for (String cookie : cookieArray) {
                list.add(Cookie.parse(HttpUrl.parse("https://etax.shaanxi.chinatax.gov.cn/app"), cookie));
            }
            DefaultCookieJar.getInstance().saveFromResponse(HttpUrl.parse("https://etax.shaanxi.chinatax.gov.cn/app"), list);
        }
    }

    /**
     * 设置返回按钮显示状态
     */
    private void setBackButton() {
        String url = webView.getUrl();
        if (url == null) {
            return;
        }

        String[] nodes = url.split("/");
        List<String> backHosts = ConfigUtil.getList(ConfigKey.KEY_WITH_BACK_HOST.getKey());
        List<String> nobackContexts = ConfigUtil.getList(ConfigKey.KEY_WITHOUT_BACK_CONTEXT.getKey());

        if (nodes.length > 3) {
            // && binds tighter than ||: the bar shows when a non-empty host list lacks this host,
            // or when a non-empty context list contains this context; URLs with no path segment
            // hide it.
            if (!backHosts.isEmpty() && !backHosts.contains(nodes[2]) || !nobackContexts.isEmpty()
                    && nobackContexts.contains(nodes[3])) {
                backButtonLayout.setVisibility(View.VISIBLE);
            } else {
                backButtonLayout.setVisibility(View.GONE);
            }
        } else {
            backButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 检查应用更新
     */
    private void checkUpdate() {
        // Runs only after the privacy key is set and the permission dialog has been confirmed;
        // onCreate, privacy acceptance and that confirmation each call it, and the update check
        // then runs on the inherited work thread once storage permission is granted.
        if (preference.getBoolean(AppUtils.getPrivacyKey(this)) && preference.getBoolean("SHOW_PERMISSION_DIALOG")) {
            new RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                if (granted) {
                    runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            // 自动检查版本更新
                            UpdateCenter.getInstance(WebViewActivity.this).checkUpdate();
                        }
                    });
                }
            });
        }
    }

    /**
     * 安全键盘输入流程监听
     */
    private void initSafeKeyboardInvoke() {
        String value = ConfigUtil.get(ConfigKey.KEY_SAFE_KEYBOARD_ENABLED.getKey());
        // The config value must be the text "true" (any case); empty or other text skips
        // injection.
        if (!TextUtils.isEmpty(value) && Boolean.parseBoolean(value)) {
            // Script: when jQuery and FXAPP exist, each password input blurs itself on focus so
            // the system keyboard stays closed, asks the app for the safe keyboard, and writes the
            // returned text into the field.
            String js = "javascript:$&&$(document).ready(function(){"
                    + "typeof FXAPP!='undefined'&&"
                    + "$('input[type=\"password\"]').each(function(){"
                    + "var self=this;"
                    + "$(this).bind('focus',function(){"
                    + "$(self).blur();"
                    + "FXAPP.postMessageToApp('startSafeKeyboard',{},function(d){"
                    + "$(self).val(d.text);"
                    + "})"
                    + "});"
                    + "});"
                    + "});";
            webView.loadUrl(js);
        }
    }

    /**
     * 根据scheme跳转前进页面
     *
     * @return boolean true-匹配到自定义scheme跳转
     */
    private boolean loadFromURI() {
        // onCreate and onNewIntent ignore the result. The host "verify_face" loads nothing;
        // otherwise the portal origin plus the URI's path and query is loaded, e.g. path
        // "/app/page" with query "x=1" becomes origin + "/app/page?x=1".
        Uri uri = getIntent().getData();
        if (uri != null) {
            String host = uri.getHost();
            if (!host.equals("verify_face")) {
                String path = uri.getPath();
                // A null path, or a non-empty path without a leading '/', loads nothing, so only
                // paths appended under the portal origin are opened.
                if (path == null || (!path.isEmpty() && !path.startsWith("/"))) {
                    return true;
                }
                String url = "https://etax.shaanxi.chinatax.gov.cn" + path + (uri.getQuery() == null ? "" : "?" + uri.getQuery());
                webView.loadUrl(url);
            }
            return true;
        }
        return false;
    }

    /**
     * 展示隐私政策
     */
    private void showPrivacyPolicy() {
        // Shown until the privacy key is stored as true; a cancelled result finishes and ends the
        // process, and an OK result goes on to the permission dialog and the update check.
        if (!preference.getBoolean(AppUtils.getPrivacyKey(this))) {
            final Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            RxActivityResult.on(this).startIntent(intent).subscribe(result -> {
                if (result.resultCode() == RESULT_CANCELED) {
                    finish();
                    System.exit(0);
                } else if (result.resultCode() == RESULT_OK) {
                    showPermissionDialog();
                    checkUpdate();
                }
            });
        }
    }

    /**
     * 检查权限弹窗是否显示，若未显示，弹窗显示。并记录弹窗已显示
     */
    private void showPermissionDialog() {
        // Shows only once: confirming stores SHOW_PERMISSION_DIALOG, which also unlocks
        // checkUpdate.
        if (preference.getBoolean(AppUtils.getPrivacyKey(this)) && !preference.getBoolean("SHOW_PERMISSION_DIALOG")) {
            PermissionDialog dialog = new PermissionDialog(this);
            dialog.setOnCertainButtonClickListener(new PermissionDialog.OnCertainButtonClickListener() {
                @Override
                public void onCertainButtonClick() {
                    preference.putBoolean("SHOW_PERMISSION_DIALOG", true);
                    checkUpdate();
                }
            });
            dialog.show();
        }
    }

    /**
     * 判断手机是否被Root
     */

    private void checkRoot() {
        // On a rooted device a non-cancelable dialog is shown, and confirming it finishes and ends
        // the process.
        if (RootCheck.isRoot()) {
            CustomDialog.show(this, "提示",
                    "当前系统被Root，禁止继续运行！", false,
                    "取消", "确定", false, new CustomDialog.SimpleCustomDialogListener() {
                        @Override
                        public void onClickConfirm() {
                            finish();
                            System.exit(0);
                        }
                    });

        }
    }

    /**
     * Created with the activity, so it is bound to the main thread's looper; it receives the saved
     * file path in msg.obj.
     */
    Handler saveImgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String filePath = (String) msg.obj;
            getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));//保存完成后更新相册，不更新的话在系统相册可能看不到
        }

    };

    /**
     * The hit result's extra URL is downloaded into photoDirectory after storage permission is
     * granted; denial only shows a toast.
     */
    private void showSaveImgDialog(WebView.HitTestResult result) {
        final Dialog saveImgDialog = new Dialog(this, R.style.popup_dialog_theme);
        View contentView = getLayoutInflater().inflate(R.layout.save_img_dialog, null);
        contentView.findViewById(R.id.save_img_dialog_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImgDialog.cancel();
            }
        });
        contentView.findViewById(R.id.save_img_dialog_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RxPermissions(WebViewActivity.this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                    if (granted) {
                        DownLoadUtil.download(result.getExtra(), photoDirectory, new DownLoadUtil.DownloadFinishListener() {
                            @Override
                            public void onFinish(String filePath) {
                                Toast.makeText(WebViewActivity.this, R.string.save_img_dialog_text_success, Toast.LENGTH_SHORT).show();
                                Message message = Message.obtain();
                                message.obj = filePath;
                                // Hands the path to saveImgHandler so the media scan broadcast is
                                // sent from the main thread.
                                saveImgHandler.sendMessage(message);
                            }
                        });
                    } else {
                        Toast.makeText(WebViewActivity.this, R.string.permission_for_storage, Toast.LENGTH_SHORT).show();
                    }
                });
                saveImgDialog.cancel();
            }
        });

        saveImgDialog.setContentView(contentView);
        saveImgDialog.setCancelable(false);
        saveImgDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = saveImgDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        final Window window = saveImgDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.popup_dialog_animation);
        saveImgDialog.show();
    }

    /**
     * 暂停超过5分钟后，重新加载首页
     */
    private void checkUserLoginStatus() {
        // Reloads after more than 300,000 ms away: paused at 1,000,000 and resumed at 1,400,000
        // gives 400,000 and reloads, while a resume at 1,200,000 gives 200,000 and does not;
        // location.replace keeps the stale page out of history.
        if (pauseDate != -1 && ((System.currentTimeMillis() - pauseDate) > 5 * 60 * 1000)) {
            webView.loadUrl(String.format("javascript:window.location.replace('%s');", url));
        }
    }
}
