/*
 * Builds an on-screen keyboard in code and overlays it at the bottom of the activity's content
 * view. The single instance holds at most one keyboard view, and showing a new one removes the old
 * one. Typed text lives only in a buffer captured by the key listeners until Done hands it to the
 * listener.
 */
package com.mitetia.mobile.javascript;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 安全键盘：不经系统输入法，按键每次随机排列，输入内容只显示为圆点
 */
public class SafeKeyboardHandler {
    private static final SafeKeyboardHandler INSTANCE = new SafeKeyboardHandler();

    /**
     * The view that is currently attached, or null; hideKeyboard uses it to know what to remove.
     */
    private View keyboard;

    public interface OnInputFinishListener {
        void onFinish(String text);
    }

    public static SafeKeyboardHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 在页面底部显示键盘，点“完成”后收起并回调输入内容
     */
    public void showKeyboard(Activity activity, OnInputFinishListener listener) {
        // Any previous keyboard is removed first, so two never stack and the field tracks the
        // newest one.
        hideKeyboard();
        StringBuilder text = new StringBuilder();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFD6D8DD);
        TextView display = new TextView(activity);
        display.setGravity(Gravity.CENTER);
        display.setTextColor(0xFF222222);
        layout.addView(display);
        List<String> keys = new ArrayList<>();
        // 10 digits, 52 letters and 18 symbols give 80 character keys.
        for (char c : "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ!@#$%^&*()-_=+.,?/".toCharArray()) {
            keys.add(String.valueOf(c));
        }
        // Shuffling with SecureRandom before the two control keys are added keeps delete and Done
        // at the end of the layout.
        Collections.shuffle(keys, new SecureRandom());
        keys.add("删除");
        keys.add("完成");
        LinearLayout row = null;
        // A new row starts every 10 keys, so the 82 keys give eight full rows and a last row
        // holding only delete and Done.
        for (int i = 0; i < keys.size(); i++) {
            if (i % 10 == 0) {
                row = new LinearLayout(activity);
                layout.addView(row);
            }
            String key = keys.get(i);
            Button button = new Button(activity);
            button.setText(key);
            button.setAllCaps(false);
            button.setOnClickListener(v -> {
                // Done hides the keyboard before notifying, so the listener can safely show a new
                // one.
                if ("完成".equals(key)) {
                    hideKeyboard();
                    listener.onFinish(text.toString());
                    return;
                }
                if (!"删除".equals(key)) {
                    text.append(key);
                } else if (text.length() > 0) {
                    text.deleteCharAt(text.length() - 1);
                }
                // Every character becomes a dot, so the display length tracks the buffer: three
                // keys show •••.
                display.setText(text.toString().replaceAll(".", "•"));
            });
            // A zero width with weight 1 splits each row evenly, so the two keys in the last row
            // take half each.
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        keyboard = layout;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(layout,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * 键盘显示时收起它并返回 true
     */
    public boolean hideKeyboard() {
        // Returns false when nothing is shown, so a caller can tell whether anything was
        // dismissed.
        if (keyboard == null) {
            return false;
        }
        ((ViewGroup) keyboard.getParent()).removeView(keyboard);
        keyboard = null;
        return true;
    }
}
