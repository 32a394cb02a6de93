/*
 * Handles the reply to JalneVelService.changePwd. A reply with one of three token codes calls
 * getToken, passing oldPwd as the password exactly as it was given. ChangePwdRetryListener then
 * resends changePwd with the same old and new passwords. The success code reports only the SUCCESS
 * code. Other replies and failures each report one composed error code.
 */
package app.jalnevel;

import com.alibaba.fastjson.JSONObject;
import com.byzk.cloudsignsdk.business.bean.CertRequest;
import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.retrofit.OnLoadingListener;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.common.AppLogger;

/**
 * Keeps both passwords and the identity fields, so a retry can send the identical change request.
 */
public class ChangePwdCallback implements Callback<CertRequest> {
    public final JalneVelService service;
    public final String type;
    public final String phone;
    public final String taxpayerCode;
    public final String newPwd;
    public final String loginId;
    public final String oldPwd;
    public final OnLoadingListener listener;
    public ChangePwdCallback(JalneVelService service, String type, String phone, String taxpayerCode, String newPwd, String loginId, String oldPwd, OnLoadingListener listener) {
        this.service = service;
        this.type = type;
        this.phone = phone;
        this.taxpayerCode = taxpayerCode;
        this.newPwd = newPwd;
        this.loginId = loginId;
        this.oldPwd = oldPwd;
        this.listener = listener;
    }
    @Override
    public void onFailure(@NotNull Call<CertRequest> call, @NotNull Throwable t) {
        AppLogger.log("[JalneVelService.changePwd2Net]",ResultEnum.CHANGE_PWD_NETWORK_ERROR.getMsg()+":"+t.getMessage());
        listener.onFailure(ResultEnum.CHANGE_PWD_NETWORK_ERROR.getCode());
    }
    @Override
    public void onResponse(@NotNull Call<CertRequest> call, @NotNull Response<CertRequest> response) {
        if (response.isSuccessful()) {
            // The body is converted with Gson and read back by fastjson into CertRequest before
            // errCode is checked.
            CertRequest certRequest = JSONObject.parseObject(new Gson().toJson(response.body()), CertRequest.class);
            String code = certRequest.errCode;
            // Unlike most callbacks in this package, oldPwd goes to getToken without passing
            // through CryptoUtil.encrypt.
            if (code.equals("20018")||code.equals("20020")||code.equals("20021")) {
                // fetch a new token, then repeat the request
                service.getToken(type, phone, taxpayerCode, oldPwd, new ChangePwdRetryListener(this));
            } else {
                if (code.equals("0X01000000")) {
                    // The listener gets a ResultVO holding only the SUCCESS code, with no data.
                    listener.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode()));
                } else {
                    AppLogger.log("[JalneVelService.changePwd2Net]",ResultEnum.CHANGE_PIN_SERVICE_API_CHANGE_PWD_ERROR.getMsg()+":"+certRequest.msg);
                    // The server's errCode is appended to the change-password service error code.
                    listener.onFailure(ResultEnum.CHANGE_PIN_SERVICE_API_CHANGE_PWD_ERROR.getCode() + certRequest.errCode);
                }
            }
        } else {
            // A non-2xx status reports the bad-gateway code, and the raw response is kept in the
            // log only.
            AppLogger.log("[JalneVelService.changePwd2Net]",ResultEnum.CHANGE_PWD_BAD_GATEWAY.getMsg()+":"+response.raw().toString());
            listener.onFailure(ResultEnum.CHANGE_PWD_BAD_GATEWAY.getCode());
        }
    }
}
