/*
 * Exercises WebViewActivity with Robolectric shadows standing in for the WebView, dialogs, toasts,
 * services, permissions and the package manager. Each test first calls start, which stores the
 * privacy and permission-dialog flags, grants camera and storage permissions and runs the activity
 * through setup. Most tests then call the WebView's clients or the JavaScript bridge by hand and
 * read back what the shadows recorded: loaded URLs, evaluated script, and started activities or
 * services. Background work is awaited by polling while draining the main looper. Tests that open
 * a local HTTP server keep it in server, so tearDown stops it and clears the update URL property.
 */
package com.mitetia.mobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.mitetia.mobile.R;
import com.mitetia.mobile.javascript.JavascriptBridge;
import com.mitetia.mobile.network.builtin.DefaultCookieJar;
import com.mitetia.mobile.security.AppStatusService;
import com.mitetia.mobile.util.AppUtils;
import com.mitetia.mobile.util.PreferencesUtils;
import com.mitetia.mobile.view.PermissionDialog;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.HttpUrl;
import stubs.update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * The page the activity must load first and must switch back to after a long absence.
     */
    private static final String START = "https://etax.shaanxi.chinatax.gov.cn/app/assets/portal/index.html?FxAppId=YOUR_FX_APP_ID";
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Kept so a test can pause, resume or send a new intent to the same activity instance.
     */
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private WebView webView;

    @After
    public void tearDown() {
        // Only the consent test sets this property. Clearing it stops later tests from aiming at a
        // server that has been stopped.
        System.clearProperty("mitetia.update_url");
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Both flags take the same value. True stands for a user who already accepted the privacy
     * policy and the permission dialog. False leaves the privacy request pending, as the consent
     * test expects.
     */
    private void start(boolean consented) {
        PreferencesUtils.getInstance().putBoolean(AppUtils.getPrivacyKey(app), consented);
        PreferencesUtils.getInstance().putBoolean("SHOW_PERMISSION_DIALOG", consented);
        // With these granted, camera and storage paths run without a permission request unless a
        // test later denies one.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup runs create, start and resume, so the first page load and the startup checks have
        // already happened on return.
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.web_fswebview);
    }

    private ShadowWebView web() {
        return shadowOf(webView);
    }

    /**
     * The shadow WebView runs no page callbacks, so the test records the load and then calls
     * onPageFinished itself.
     */
    private void pageFinished(String url) {
        webView.loadUrl(url);
        web().getWebViewClient().onPageFinished(webView, url);
    }

    /**
     * Up to 500 rounds of a 10 ms sleep followed by a main-looper drain, about 5 seconds. Draining
     * lets results posted from worker threads run. The final assert fails the test if the
     * condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * For each key in order, clicks the first view under root whose text equals the key exactly.
     * findViewsWithText also matches substrings regardless of case, so inexact matches are dropped
     * first. If nothing matches exactly, get(0) throws.
     */
    private static void click(View root, String... keys) {
        for (String key : keys) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT);
            found.removeIf(view -> !key.equals(((TextView) view).getText().toString()));
            found.get(0).performClick();
        }
    }

    @Test
    public void privacyConsentLeadsToPermissionDialogAndUpdateCheck() throws Exception {
        start(false);
        assertEquals(START, web().getLastLoadedUrl());
        // Without stored consent the activity asks PrivacyPolicyActivity for a result. The same
        // request intent later builds two policy screens and is answered once.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        // Refusing must give RESULT_CANCELED, finish the screen and leave the consent flag false.
        PrivacyPolicyActivity refused = Robolectric.buildActivity(PrivacyPolicyActivity.class, request).setup().get();
        refused.findViewById(R.id.privacy_policy_cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        assertTrue(refused.isFinishing());
        assertFalse(PreferencesUtils.getInstance().getBoolean(AppUtils.getPrivacyKey(app)));

        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, request).setup().get();
        privacy.findViewById(R.id.privacy_policy_confirm_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(privacy).getResultCode());
        assertTrue(PreferencesUtils.getInstance().getBoolean(AppUtils.getPrivacyKey(app)));

        // The update server is started, and its URL set, before the result is delivered. Returning
        // from the policy screen leads on through the permission dialog to the update check.
        server = UpdateServer.start(0, 2, "1.1");
        System.setProperty("mitetia.update_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/update");
        // Delivering RESULT_OK to the waiting activity continues its startup, and the permission
        // dialog appears as the latest dialog.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        PermissionDialog permission = (PermissionDialog) ShadowDialog.getLatestDialog();
        permission.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted click work so the flag is stored before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferencesUtils.getInstance().getBoolean("SHOW_PERMISSION_DIALOG"));

        // The update check runs in the background, so the test waits until a new alert dialog
        // replaces the permission dialog. That dialog's title must name version 1.1.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != permission);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(update).getTitle().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the update starts an activity whose data is the package URL on the local
        // server. Fetching it checks for status 200 and the Android package content type.
        Intent download = shadowOf(activity).getNextStartedActivity();
        HttpURLConnection apk = (HttpURLConnection) new URL(download.getDataString()).openConnection();
        assertEquals(200, apk.getResponseCode());
        assertEquals("application/vnd.android.package-archive", apk.getContentType());
    }

    @Test
    public void buttonsAndBackKeyBranches() {
        start(true);
        // With canGoBack true, the refresh button reloads once and the back button goes back once.
        web().setCanGoBack(true);
        activity.findViewById(R.id.web_refresh).performClick();
        activity.findViewById(R.id.web_back).performClick();
        assertEquals(1, web().getReloadInvocations());
        assertEquals(1, web().getGoBackInvocations());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Opening the safe keyboard through the bridge makes the next back key close it instead of
        // navigating, so the goBack count stays at 1.
        new JavascriptBridge(activity, activity.findViewById(R.id.web_fswebview), null).postMessage("startSafeKeyboard", "{}", "1");
        shadowOf(Looper.getMainLooper()).idle();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web().getGoBackInvocations());

        // With the keyboard gone, back on a site page navigates again, and the count reaches 2.
        webView.loadUrl("https://etax.shaanxi.chinatax.gov.cn/mtax/page");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, web().getGoBackInvocations());

        // With no history left, the first back only shows the press-again toast and the second one
        // finishes the activity.
        web().setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkErrorShowsErrorPageWithItsCode() {
        start(true);
        // -2 is passed as the error code, matching WebViewClient.ERROR_HOST_LOOKUP. The page
        // loaded through loadDataWithBaseURL must quote it.
        web().getWebViewClient().onReceivedError(webView, -2, "host lookup", START);
        assertTrue(web().getLastLoadDataWithBaseURL().data.contains("错误代码：-2"));
    }

    @Test
    public void schemeLinks() {
        start(true);
        // The manifest must route a browsable VIEW intent with the app's scheme to
        // WebViewActivity. The link's path and query are then loaded on the site's host.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mitetia://open/mtax/page?id=1")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(WebViewActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        WebView linked = Robolectric.buildActivity(WebViewActivity.class, link).setup().get().findViewById(R.id.web_fswebview);
        assertEquals("https://etax.shaanxi.chinatax.gov.cn/mtax/page?id=1", shadowOf(linked).getLastLoadedUrl());

        // A non-web scheme is handed to the system as ACTION_VIEW with the same data, and the
        // method returns true so the WebView skips it. An https link returns false and starts
        // nothing.
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(webView, "tel:12366"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("tel:12366", outside.getDataString());
        assertFalse(web().getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/a"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // onNewIntent on the running instance loads an open link the same way. A link with the
        // verify_face host leaves the loaded URL unchanged.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mitetia://open/mtax/page?id=1")));
        assertEquals("https://etax.shaanxi.chinatax.gov.cn/mtax/page?id=1", web().getLastLoadedUrl());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mitetia://verify_face/other")));
        assertEquals("https://etax.shaanxi.chinatax.gov.cn/mtax/page?id=1", web().getLastLoadedUrl());
    }

    @Test
    public void backButtonFollowsHostAndContextLists() {
        start(true);
        View bar = activity.findViewById(R.id.web_back_button);
        // Bar visibility after each finished page. A foreign host with an app path shows it, and
        // the site's app path hides it. Another path on the site shows it, and a bare foreign host
        // hides it.
        pageFinished("https://example.com/app/page");
        assertEquals(View.VISIBLE, bar.getVisibility());
        pageFinished("https://etax.shaanxi.chinatax.gov.cn/app/page");
        assertEquals(View.GONE, bar.getVisibility());
        pageFinished("https://etax.shaanxi.chinatax.gov.cn/mtax/page");
        assertEquals(View.VISIBLE, bar.getVisibility());
        pageFinished("https://example.com");
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void pageGetsSafeKeyboardAndTypedTextComesBack() {
        start(true);
        pageFinished(START);
        // The script run on the finished start page must include a call that asks the app to start
        // the safe keyboard.
        assertTrue(web().getLastEvaluatedJavascript().contains("FXAPP.postMessageToApp('startSafeKeyboard'"));

        // The bridge is registered on the WebView under the name _FXAPP.
        JavascriptBridge bridge = (JavascriptBridge) web().getJavascriptInterface("_FXAPP");
        bridge.postMessage("startSafeKeyboard", "{}", "7");
        shadowOf(Looper.getMainLooper()).idle();
        View content = activity.findViewById(android.R.id.content);
        // Types T, @ and 4, then x, deletes the x and confirms. Callback 7 gets the text "T@4".
        // The keyboard view is removed, leaving content with one child.
        click(content, "T", "@", "4", "x", "删除", "完成");
        assertEquals("FXAPP.callback(\"7\",{\"text\":\"T@4\"});", web().getLastEvaluatedJavascript());
        assertEquals(1, ((ViewGroup) content).getChildCount());
    }

    @Test
    public void pageAsksForQrScan() {
        start(true);
        ((JavascriptBridge) web().getJavascriptInterface("_FXAPP")).postMessage("scanQRCode", "{}", "3");
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-42"));
        assertEquals("FXAPP.callback(\"3\",{\"result\":\"QR-42\"});", web().getLastEvaluatedJavascript());
    }

    @Test
    public void photoDialogHandsCaptureOrGalleryPictureToFileChooser() throws Exception {
        start(true);
        List<Uri[]> chosen = new ArrayList<>();
        // Each request passes chosen::add as its callback, so chosen collects one Uri array per
        // request, in order.
        web().getWebChromeClient().onShowFileChooser(webView, chosen::add, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_gallery_button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/media/9");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // The picked content URI must reach the file chooser unchanged.
        assertEquals(picture, chosen.get(0)[0]);

        web().getWebChromeClient().onShowFileChooser(webView, chosen::add, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_capture_button).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The activity names the camera's output file itself. The file is created before the
        // result because a capture result carries no data, and the activity must answer with the
        // URI it supplied.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(new File(photo.getPath()).createNewFile());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(photo, chosen.get(1)[0]);
    }

    @Test
    public void fileChooserGetsEmptyAnswerWhenDialogCancelledOrPermissionRefused() {
        start(true);
        List<Uri[]> chosen = new ArrayList<>();
        web().getWebChromeClient().onShowFileChooser(webView, chosen::add, null);
        // Cancelling the dialog must still answer the callback, with an empty array rather than no
        // answer.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, chosen.get(0).length);

        // With the camera denied, the capture button asks for permission instead of opening the
        // camera. chosen therefore stays at one entry.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        web().getWebChromeClient().onShowFileChooser(webView, chosen::add, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_capture_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chosen.size());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Refusing every requested permission must make the activity answer the waiting callback
        // with an empty array.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, chosen.get(1).length);
    }

    /** Long-presses an image of the page, saves it, and gives the file that the gallery is told of. */
    private File longPressSave(String url) throws InterruptedException {
        // The broadcast count taken before saving. The broadcast found at that index afterwards is
        // the media-scanner intent for the saved file.
        int saved = shadowOf(app).getBroadcastIntents().size();
        // The long-click listener reads this hit test result to learn that an image at this URL
        // was pressed.
        web().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_img_dialog_save_button).performClick();
        // Saving runs off the main thread, so the test waits for the scanner broadcast.
        await(() -> shadowOf(app).getBroadcastIntents().size() > saved);
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        Intent scan = shadowOf(app).getBroadcastIntents().get(saved);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        return new File(scan.getData().getPath());
    }

    @Test
    public void longPressSavesImageAndScansIt() throws Exception {
        start(true);
        // A server on a free loopback port returns exactly three bytes, so a saved length of 3
        // shows the full body was written.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/img/seal.png", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[]{1, 2, 3});
            exchange.close();
        });
        server.start();
        assertEquals(3, longPressSave("http://127.0.0.1:" + server.getAddress().getPort() + "/img/seal.png").length());

        // These bytes travel Base64-encoded inside a data URI. The saved file must hold them
        // unchanged.
        byte[] inline = {(byte) 0x89, 'P', 'N', 'G', 0, 7};
        File file = longPressSave("data:image/png;base64," + Base64.getEncoder().encodeToString(inline));
        assertArrayEquals(inline, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void rootedSystemGetsBlockingDialog() {
        String tags = Build.TAGS;
        // Build.TAGS includes test-keys only while the activity starts. The finally block restores
        // it even if setup throws, so other tests see the real value.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
        try {
            start(true);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前系统被Root，禁止继续运行！", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void reloadsStartPageAfterFiveMinutesAway() {
        start(true);
        controller.pause();
        // pauseDate is moved six minutes back while paused, past a five-minute limit. On resume
        // the activity must switch to the start page through window.location.replace.
        ReflectionHelpers.setField(activity, "pauseDate", System.currentTimeMillis() - Duration.ofMinutes(6).toMillis());
        controller.resume();
        assertEquals("window.location.replace('" + START + "');", web().getLastEvaluatedJavascript());
    }

    @Test
    public void webViewCookiesReachCookieJar() {
        start(true);
        // After a page finishes, a cookie set in the WebView's CookieManager must be visible in
        // the OkHttp cookie jar for a request on the same host, with path /.
        CookieManager.getInstance().setCookie("https://etax.shaanxi.chinatax.gov.cn/app", "SESSION=s1");
        pageFinished(START);
        assertEquals("SESSION=s1; path=/", DefaultCookieJar.getInstance()
                .loadForRequest(HttpUrl.parse("https://etax.shaanxi.chinatax.gov.cn/app/x")).get(0).toString());
    }

    @Test
    public void leavingForegroundStartsStatusServiceAndReturnStopsIt() {
        start(true);
        controller.pause();
        // Pausing must start AppStatusService, and resuming must stop it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppStatusService.class.getName(), started.getComponent().getClassName());
        controller.resume();
        assertEquals(AppStatusService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // still in front (the app's own CaptureActivity, not a BaseActivity): no notice; then truly in the background
        AppStatusService service = Robolectric.buildService(AppStatusService.class, started).create().startCommand(0, 1).get();
        // Two seconds of looper time while the app still counts as in front produce no toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowToast.getLatestToast());
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // Listing the app's only process as IMPORTANCE_CACHED marks it as in the background. The
        // next start command must then show the background toast within two seconds.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        service.onStartCommand(started, 0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Mitetia 已切换到后台运行"));
    }
}
