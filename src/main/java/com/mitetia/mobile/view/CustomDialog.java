/*
 * Builds and shows an AlertDialog whose confirm button calls the listener's single method. An
 * optional cancel button only closes the dialog.
 */
package com.mitetia.mobile.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示对话框
 */
public class CustomDialog {
    public interface SimpleCustomDialogListener {
        void onClickConfirm();
    }

    /**
     * @param cancelable 能否以返回键或点击外部关闭
     * @param showCancel 是否显示取消按钮（只关闭对话框）
     */
    public static AlertDialog show(Context context, String title, String message, boolean cancelable, String cancelText,
                                   String confirmText, boolean showCancel, SimpleCustomDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(confirmText, (dialog, which) -> listener.onClickConfirm());
        if (showCancel) {
            // A null click listener leaves the negative button with nothing to do but dismiss the
            // dialog.
            builder.setNegativeButton(cancelText, null);
        }
        // Returns the dialog that is now showing, so the caller can dismiss it later.
        return builder.show();
    }
}
