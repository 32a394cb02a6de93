// Stand-in for com.king.zxing.CaptureHelper (zxing-lite, not served): the chained settings the app calls, and decoding
// of camera frames with the served com.google.zxing:core. Beep, vibration and torch (front light, lux) belong to the
// device and are accepted without effect.
package com.king.zxing;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.king.zxing.camera.FrontLightMode;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public class CaptureHelper {
    private final Activity activity;
    private Collection<BarcodeFormat> decodeFormats;
    private boolean fullScreenScan;
    private boolean supportLuminanceInvert;

    public CaptureHelper(Activity activity) {
        this.activity = activity;
    }

    public CaptureHelper decodeFormats(Collection<BarcodeFormat> decodeFormats) {
        this.decodeFormats = decodeFormats;
        return this;
    }

    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
        return this;
    }

    public CaptureHelper supportLuminanceInvert(boolean supportLuminanceInvert) {
        this.supportLuminanceInvert = supportLuminanceInvert;
        return this;
    }

    public CaptureHelper playBeep(boolean playBeep) {
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        return this;
    }

    public CaptureHelper frontLightMode(FrontLightMode mode) {
        return this;
    }

    public CaptureHelper tooDarkLux(float lux) {
        return this;
    }

    public CaptureHelper brightEnoughLux(float lux) {
        return this;
    }

    /**
     * A camera preview frame (NV21, luminance plane first). Decodes the whole frame with fullScreenScan, else the
     * centred 5/8 frame; a found code finishes the activity with RESULT_OK and the text under SCAN_RESULT.
     */
    public boolean onPreviewFrame(byte[] data, int width, int height) {
        int w = fullScreenScan ? width : width * 5 / 8;
        int h = fullScreenScan ? height : height * 5 / 8;
        String text = decode(new PlanarYUVLuminanceSource(data, width, height, (width - w) / 2, (height - h) / 2, w, h, false),
                decodeFormats, supportLuminanceInvert);
        if (text == null) {
            return false;
        }
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        activity.finish();
        return true;
    }

    /** Decoded text, or null; formats null means all; invert also tries the inverted image. */
    public static String decode(LuminanceSource source, Collection<BarcodeFormat> formats, boolean invert) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (formats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        LuminanceSource[] sources = invert ? new LuminanceSource[]{source, source.invert()} : new LuminanceSource[]{source};
        for (LuminanceSource s : sources) {
            try {
                return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(s)), hints).getText();
            } catch (NotFoundException e) {
                // try the next source
            }
        }
        return null;
    }
}
