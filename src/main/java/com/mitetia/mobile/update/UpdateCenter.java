/*
 * Looks for a newer release by fetching JSON from a configured address and comparing its
 * versionCode with the installed one. A larger code opens a confirm dialog, and confirming hands
 * downloadUrl to a browser. Network, parsing and lookup errors are only logged.
 */
package com.mitetia.mobile.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mitetia.mobile.config.ConfigKey;
import com.mitetia.mobile.config.ConfigUtil;
import com.mitetia.mobile.view.CustomDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 版本更新：向配置项 update_url 查询最新版本，
 * 应答为 {"versionCode":2,"versionName":"1.1","description":"...","downloadUrl":"..."}
 */
public class UpdateCenter {
    private final Activity activity;

    private UpdateCenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns a new object on each call; it holds nothing but the activity.
     */
    public static UpdateCenter getInstance(Activity activity) {
        return new UpdateCenter(activity);
    }

    /**
     * 在工作线程调用；有新版本时在界面上提示，确定后由浏览器下载安装包
     */
    public void checkUpdate() {
        String address = ConfigUtil.get(ConfigKey.KEY_UPDATE_URL.getKey());
        // With no address configured, no check is made at all.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        // execute blocks, which is why this must run off the main thread; try-with-resources
        // closes the response.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(address).build()).execute()) {
            JSONObject info = JSON.parseObject(response.body().string());
            // The installed int version code is widened to long for the comparison.
            long versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // Equal or lower codes stop here, so server 2 against installed 2 shows nothing, and a
            // missing field reads as 0.
            if (info.getLongValue("versionCode") <= versionCode) {
                return;
            }
            // The dialog is posted to the UI thread because this method runs on a worker thread.
            activity.runOnUiThread(() -> CustomDialog.show(activity, "发现新版本 " + info.getString("versionName"),
                    info.getString("description"), true, "以后再说", "立即更新", true, new CustomDialog.SimpleCustomDialogListener() {
                        @Override
                        public void onClickConfirm() {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getString("downloadUrl"))));
                        }
                    }));
        } catch (Exception e) {
            Log.e("UpdateCenter", "update check failed", e);
        }
    }
}
