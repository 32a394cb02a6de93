/*
 * Downloads into a directory on the background pool, either over HTTP with the shared cookie jar
 * or by decoding a data: URL, then reports the file path on the main thread. Failures are only
 * logged, so the listener is called only on success.
 */
package com.mitetia.mobile.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.mitetia.mobile.network.builtin.DefaultCookieJar;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import cn.hutool.core.io.FileUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载（带 WebView 同步过来的 cookie）
 */
public class DownLoadUtil {
    /**
     * A shared client built on the in-memory cookie jar, so requests carry the cookies synced from
     * the WebView.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().cookieJar(DefaultCookieJar.getInstance()).build();

    public interface DownloadFinishListener {
        void onFinish(String filePath);
    }

    /**
     * 在工作线程下载到 directory 下（文件名取地址的最后一段），完成后在主线程回调；
     * 内嵌图片（data:image/png;base64,...）直接保存地址里的数据
     */
    public static void download(String url, File directory, DownloadFinishListener listener) {
        BackgroundExecutor.execute(() -> {
            try {
                File file = url.startsWith("data:") ? saveData(url, directory) : fetch(url, directory);
                // A Handler on the main looper makes the callback run on the UI thread.
                new Handler(Looper.getMainLooper()).post(() -> listener.onFinish(file.getAbsolutePath()));
            } catch (Exception e) {
                Log.e("DownLoadUtil", "download failed: " + url, e);
            }
        }, 0);
    }

    private static File fetch(String url, File directory) throws IOException {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // The name comes from the final request's URL, so after a redirect it is taken from
            // the redirected path.
            List<String> segments = response.request().url().pathSegments();
            String name = segments.get(segments.size() - 1);
            // A trailing slash leaves an empty last segment, so /files/ is saved as IMG_ plus the
            // current millis plus .jpg.
            File file = new File(directory, name.isEmpty() ? "IMG_" + System.currentTimeMillis() + ".jpg" : name);
            FileUtil.writeFromStream(response.body().byteStream(), file);
            return file;
        }
    }

    private static File saveData(String url, File directory) {
        // Takes everything between "data:" and the first comma, for example image/png;base64.
        String type = url.substring(5, url.indexOf(','));
        String data = url.substring(url.indexOf(',') + 1);
        // The extension is the subtype cut at ';' or '+', so image/svg+xml gives svg and
        // image/png;base64 gives png.
        File file = new File(directory, "IMG_" + System.currentTimeMillis() + "." + type.substring(type.indexOf('/') + 1).split("[;+]")[0]);
        // Base64 payloads are decoded; any other payload is percent-decoded text stored as UTF-8.
        byte[] bytes = type.endsWith(";base64") ? Base64.decode(data, Base64.DEFAULT) : Uri.decode(data).getBytes(StandardCharsets.UTF_8);
        return FileUtil.writeBytes(bytes, file);
    }
}
