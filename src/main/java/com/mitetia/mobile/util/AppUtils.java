/*
 * Builds the preferences key for privacy consent by adding a suffix to the package name, so each
 * package gets its own key.
 */
package com.mitetia.mobile.util;

import android.content.Context;

public class AppUtils {
    /**
     * 记录用户已同意隐私政策的键，按应用包名区分
     */
    public static String getPrivacyKey(Context context) {
        return context.getPackageName() + ".PRIVACY_POLICY_AGREED";
    }
}
