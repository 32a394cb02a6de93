/*
 * Stand-in for the face-capture (liveness detection) device: a device with a front camera gives a
 * plain skin-coloured 64x64 image as the captured face; one without gives no image (null).
 */
package com.meltavan.yyyfb.depend.sdk.stub;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

public class FaceCamera {

    public static Bitmap capture(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            return null;
        }
        Bitmap face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xFFE0B090);
        return face;
    }
}
