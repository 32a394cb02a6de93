/*
 * Receives intermediate statuses through onStatus and the outcome through onResult.
 */
package com.valmeza.ifaa.biz;

import com.valmeza.ifaa.AuthStatusCode;
import com.valmeza.ifaa.bean.IFAAResult;

public interface IFAACallback {
    void onStatus(AuthStatusCode status);

    void onResult(IFAAResult result);
}
