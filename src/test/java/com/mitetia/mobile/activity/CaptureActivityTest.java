/*
 * Checks that CaptureActivity decodes a QR code from two sources and returns the text as the
 * SCAN_RESULT extra. One source is a raw camera preview frame and the other is a picture picked
 * from the gallery. A cancelled pick or an unreadable picture must leave the scanner open. The
 * gallery path finishes asynchronously, so the tests poll: each round sleeps 10 ms and drains the
 * main looper, giving up after 500 rounds, about 5 seconds.
 */
package com.mitetia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mitetia.mobile.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private static final String TEXT = "qr-text-1";

    @Test
    public void scansCameraFrameAndPickedPictureReturningScanResult() throws Exception {
        // ZXing renders TEXT into a 240x240 grid, where matrix.get(x, y) tells whether a cell is
        // dark. The loop walks it row by row, with x = i % 240 and y = i / 240.
        BitMatrix matrix = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, 240, 240);
        // The frame holds a 240*240 luminance plane plus half as much again, 57600 + 28800 = 86400
        // bytes. Only the first 57600 are written: dark cells become 0 and light cells 255. The
        // rest stay zero.
        byte[] frame = new byte[240 * 240 * 3 / 2];
        int[] pixels = new int[240 * 240];
        for (int i = 0; i < pixels.length; i++) {
            boolean dark = matrix.get(i % 240, i / 240);
            frame[i] = (byte) (dark ? 0 : 255);
            // The same grid as opaque black or white ARGB pixels, compressed to PNG later for the
            // gallery path.
            pixels[i] = dark ? 0xFF000000 : 0xFFFFFFFF;
        }
        CaptureActivity camera = Robolectric.setupActivity(CaptureActivity.class);
        // The frame is handed to the capture helper directly instead of coming from a camera. True
        // means a code was found, and the result intent must already carry the text.
        assertTrue(camera.getCaptureHelper().onPreviewFrame(frame, 240, 240));
        assertEquals(TEXT, shadowOf(camera).getResultIntent().getStringExtra("SCAN_RESULT"));

        // Written to the app's cache directory so that Uri.fromFile gives a file URI the activity
        // can open.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Storage read permission is granted before the activity exists, so the test needs no
        // permission-result step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CaptureActivity gallery = Robolectric.setupActivity(CaptureActivity.class);
        gallery.findViewById(R.id.ivRight).performClick();
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // Answers the pick request as a gallery app would, with the PNG's file URI as the data.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Waits for the activity to finish, at most 500 rounds of 10 ms.
        for (int i = 0; i < 500 && !gallery.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(TEXT, shadowOf(gallery).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void pickerLeftOrUnreadablePictureKeepsScannerOpen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CaptureActivity gallery = Robolectric.setupActivity(CaptureActivity.class);
        gallery.findViewById(R.id.ivRight).performClick();
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick must not open any dialog.
        assertNull(ShadowDialog.getLatestDialog());

        gallery.findViewById(R.id.ivRight).performClick();
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // A content URI with no stored image behind it, so decoding cannot succeed.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The failure toast must appear. The latest dialog still exists but is no longer showing,
        // and the scanner stays open.
        assertEquals("识别失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(gallery.isFinishing());
    }
}
