/*
 * QR code scanner screen built on the ZXing capture activity, limited to QR formats and scanning
 * the full preview. It can also decode a picture chosen from the gallery: it asks for storage read
 * permission, opens the picker, and decodes the file on a background thread in QrCodeAsyncTask. A
 * loading dialog stays up during that decode. Decoded text goes back to the caller through
 * handleQrCode, and a failed decode only shows a toast.
 */
package com.mitetia.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.UriUtils;
import com.mitetia.mobile.R;
import com.mitetia.mobile.util.StatusBarUtils;
import com.mitetia.mobile.view.LoadingDialog;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.camera.FrontLightMode;
import com.king.zxing.util.CodeUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.lang.ref.WeakReference;

import rx_activity_result2.RxActivityResult;

public class CaptureActivity extends com.king.zxing.CaptureActivity {
    /**
     * Created in onCreate and shown while a picked picture is decoded; QrCodeAsyncTask hides it
     * when decoding ends.
     */
    private LoadingDialog loadingDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setText("识别中");

        Toolbar toolbar = findViewById(R.id.toolbar);
        StatusBarUtils.immersiveStatusBar(this, toolbar, 0.2f);

        // With FrontLightMode.AUTO, 45 lux marks the scene as too dark and 100 lux as bright
        // enough; these are the scanner's two light thresholds.
        getCaptureHelper().decodeFormats(DecodeFormatManager.QR_CODE_FORMATS)// 只识别二维码
                .fullScreenScan(true)// 全屏扫码
                .playBeep(true)// 扫码成功播放音频
                .vibrate(false)// 扫码成功不震动
                .supportLuminanceInvert(true)// 是否支持识别反色二维码
                .frontLightMode(FrontLightMode.AUTO)
                .tooDarkLux(45f).brightEnoughLux(100f);
    }

    /**
     * Handles clicks on the views ivLeft and ivRight. For ivRight it asks for
     * READ_EXTERNAL_STORAGE first and does nothing if permission is denied.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                onBackPressed();
                break;

            case R.id.ivRight:
                new RxPermissions(this)
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe((granted) -> {
                            if (granted) {
                                // Opens the picker on shared external images, filtered to image
                                // MIME types.
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                RxActivityResult.on(this).startIntent(intent).subscribe(result -> {
                                    // Backing out of the picker gives no picture to decode.
                                    if (result.resultCode() != RESULT_OK) {
                                        return;
                                    }
                                    // The dialog stays up until QrCodeAsyncTask.onPostExecute
                                    // hides it.
                                    loadingDialog.show();
                                    File file = UriUtils.uri2File(result.data().getData());
                                    new QrCodeAsyncTask(this).execute(file);
                                });
                            }
                        });
                break;
        }
    }

    /**
     * Takes the decoded text or null. On null a toast reports the failure and the scanner stays
     * open. Otherwise the text goes back to the caller under SCAN_RESULT with RESULT_OK and the
     * activity closes.
     */
    public void handleQrCode(String result) {
        if (result == null) {
            Toast.makeText(this, "识别失败", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("SCAN_RESULT", result);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Decodes a picture file off the main thread and delivers the result on the main thread. It
     * holds the activity only weakly, so a running decode does not keep a closed activity in
     * memory.
     */
    static class QrCodeAsyncTask extends AsyncTask<File, Void, String> {
        private WeakReference<Activity> mWeakReference;

        public QrCodeAsyncTask(Activity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(File... params) {
            // Only the first file is decoded. A picture that could not be read as a file finds no code.
            return params[0] == null ? null : CodeUtils.parseCode(params[0].getAbsolutePath());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The cast needs the task to be built with a CaptureActivity. If the activity has been
            // collected, nothing is left to update and the result is dropped.
            CaptureActivity activity = (CaptureActivity) mWeakReference.get();
            if (activity == null) {
                return;
            }
            activity.loadingDialog.hide();
            activity.handleQrCode(result);
        }
    }

    /**
     * Layout resource for this screen. It must contain the toolbar that onCreate finds by id.
     */
    @Override
    public int getLayoutId() {
        return R.layout.capture_activity;
    }
}
