/*
 * Lists the configuration property names; callers pass getKey() to ConfigUtil, not the constant's
 * own name.
 */
package com.mitetia.mobile.config;

/**
 * assets/config.properties 中的配置项
 */
public enum ConfigKey {
    /** 交给外部应用打开的 scheme，带冒号，逗号分隔 */
    KEY_OPEN_APP_SCHEME("open_app_scheme"),
    /** 页面自带返回的主机；其它主机的页面显示返回按钮 */
    KEY_WITH_BACK_HOST("with_back_host"),
    /** 页面不带返回的上下文（路径第一段），显示返回按钮 */
    KEY_WITHOUT_BACK_CONTEXT("without_back_context"),
    /** 登录页密码框是否使用安全键盘 */
    KEY_SAFE_KEYBOARD_ENABLED("safe_keyboard_enabled"),
    /** 版本更新查询地址 */
    KEY_UPDATE_URL("update_url");

    /**
     * This is the property name as written in the file, which differs from the constant name.
     */
    private final String key;

    ConfigKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
