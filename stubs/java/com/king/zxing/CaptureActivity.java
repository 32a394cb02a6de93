// Stand-in for com.king.zxing.CaptureActivity (zxing-lite, not served): lays out getLayoutId() and owns the CaptureHelper.
// The camera is a device: no preview is driven here; frames reach CaptureHelper.onPreviewFrame from whoever has one.
package com.king.zxing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class CaptureActivity extends AppCompatActivity {
    private CaptureHelper captureHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        captureHelper = new CaptureHelper(this);
    }

    public abstract int getLayoutId();

    public CaptureHelper getCaptureHelper() {
        return captureHelper;
    }
}
