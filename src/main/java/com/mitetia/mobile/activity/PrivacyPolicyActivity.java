/*
 * Shows the privacy policy as a dialog sized to the screen and returns the user's choice as the
 * activity result. Confirming stores true under the key from AppUtils.getPrivacyKey and returns
 * RESULT_OK. Cancelling returns RESULT_CANCELED and writes nothing.
 */
package com.mitetia.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mitetia.mobile.R;
import com.mitetia.mobile.util.AppUtils;
import com.mitetia.mobile.util.UIUtils;

public class PrivacyPolicyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        int[] size = UIUtils.getScreenWH(this);
        // The dialog takes 80% of the screen width and 65% of its height, truncated to whole
        // pixels. On a 1080 by 1920 screen that is 864 by 1248.
        int width = (int) (size[0] * 0.8);
        int height = (int) (size[1] * 0.65);

        View view = findViewById(R.id.privacy_policy_dialog);
        // These casts require the dialog to sit in a FrameLayout and the content area in a
        // LinearLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);

        View contentLayout = findViewById(R.id.privacy_policy_content_layout);
        LinearLayout.LayoutParams contentLayoutLp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLayoutLp.width = width;
        // The content area keeps the dialog width and leaves 80dp of the dialog height for the
        // rest of the dialog.
        contentLayoutLp.height = height - UIUtils.dip2px(this, 80);

        contentLayout.setLayoutParams(contentLayoutLp);

        Button cancelButton = findViewById(R.id.privacy_policy_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyActivity.this.setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        Button confirmButton = findViewById(R.id.privacy_policy_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preference.putBoolean(AppUtils.getPrivacyKey(PrivacyPolicyActivity.this), true);
                PrivacyPolicyActivity.this.setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}
