/*
 * Callback pair for a request: one method receives the returned data string and the other receives
 * the failure.
 */
package com.meltavan.yyyfb.depend.sdk.retrofit2;

/**
 * 请求结果监听：onNext收到服务端返回的data，onError收到ApiFailedException
 */
public interface RxStringListener {
    void onNext(String s);

    void onError(Throwable e);
}
