/*
 * Statuses passed to onStatus. The activities index a string array by ordinal, so reordering or
 * inserting constants changes the displayed texts.
 */
package com.valmeza.ifaa;

/**
 * 认证过程中回调给调用方的状态
 */
public enum AuthStatusCode {
    STATUS_WAITING_FOR_INPUT,
    STATUS_INPUTTING,
    STATUS_NO_MATCH,
    RESULT_SUCCESS,
    RESULT_FAIL,
    RESULT_CANCELED,
    RESULT_FALLBACK,
    RESULT_TIMEOUT,
    RESULT_SYSTEMBLOCK,
    RESULT_COMPLETED
}
