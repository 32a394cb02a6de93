package com.mitetia.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mitetia.mobile.network.builtin.DefaultCookieJar;

import java.io.File;
import java.io.IOException;
import java.util.List;

import cn.hutool.core.io.FileUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载（带 WebView 同步过来的 cookie）
 */
public class DownLoadUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().cookieJar(DefaultCookieJar.getInstance()).build();

    public interface DownloadFinishListener {
        void onFinish(String filePath);
    }

    /**
     * 在工作线程下载到 directory 下（文件名取地址的最后一段），完成后在主线程回调
     */
    public static void download(String url, File directory, DownloadFinishListener listener) {
        BackgroundExecutor.execute(() -> {
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                List<String> segments = response.request().url().pathSegments();
                String name = segments.get(segments.size() - 1);
                File file = new File(directory, name.isEmpty() ? "IMG_" + System.currentTimeMillis() + ".jpg" : name);
                FileUtil.writeFromStream(response.body().byteStream(), file);
                new Handler(Looper.getMainLooper()).post(() -> listener.onFinish(file.getAbsolutePath()));
            } catch (Exception e) {
                Log.e("DownLoadUtil", "download failed: " + url, e);
            }
        }, 0);
    }
}
