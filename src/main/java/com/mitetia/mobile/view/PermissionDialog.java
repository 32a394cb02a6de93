/*
 * A non-cancelable AlertDialog with a fixed title and message describing the storage and camera
 * permissions. Its only button is added by setOnCertainButtonClickListener.
 */
package com.mitetia.mobile.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 首次同意隐私政策后说明应用要用的权限
 */
public class PermissionDialog extends AlertDialog {
    public interface OnCertainButtonClickListener {
        void onCertainButtonClick();
    }

    public PermissionDialog(Context context) {
        super(context);
        setTitle("权限说明");
        setMessage("存储：保存图片、下载更新\n相机：拍照上传资料\n以上权限在使用相应功能时申请，拒绝不影响其它功能。");
        setCancelable(false);
    }

    public void setOnCertainButtonClickListener(OnCertainButtonClickListener listener) {
        // Until this is called the dialog has no button and, being non-cancelable, the user cannot
        // close it.
        setButton(BUTTON_POSITIVE, "确定", (dialog, which) -> listener.onCertainButtonClick());
    }
}
