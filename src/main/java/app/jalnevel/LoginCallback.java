/*
 * Handles the reply to JalneVelService.login. A reply with one of three token codes calls getToken
 * with the unchanged password, and LoginRetryListener repeats the login. Every other reply counts
 * as complete and is passed on whole. Transport failures and non-2xx statuses each report one
 * error code.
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
 * Keeps the login arguments so a retry after a token refresh sends the same credentials.
 */
public class LoginCallback implements Callback<CertRequest> {
    public final JalneVelService service;
    public final String type;
    public final String phone;
    public final String taxpayerCode;
    public final String password;
    public final String loginId;
    public final OnLoadingListener listener;
    public LoginCallback(JalneVelService service, String type, String phone, String taxpayerCode, String password, String loginId, OnLoadingListener listener) {
        this.service = service;
        this.type = type;
        this.phone = phone;
        this.taxpayerCode = taxpayerCode;
        this.password = password;
        this.loginId = loginId;
        this.listener = listener;
    }
    @Override
    public void onFailure(@NotNull Call<CertRequest> call, @NotNull Throwable t) {
        AppLogger.log("[JalneVelService.loginApp2Net]",ResultEnum.APPLY_CERT_NETWORK_ERROR_LOGIN.getMsg()+":"+t.getMessage());
        listener.onFailure(ResultEnum.APPLY_CERT_NETWORK_ERROR_LOGIN.getCode());
    }
    @Override
    public void onResponse(@NotNull Call<CertRequest> call, @NotNull Response<CertRequest> response) {
        if (response.isSuccessful()) {
            // The body goes through Gson and then fastjson into CertRequest only so errCode can be
            // read.
            CertRequest certRequest = JSONObject.parseObject(new Gson().toJson(response.body()), CertRequest.class);
            String code = certRequest.errCode;
            // Each time one of these codes comes back and the token call succeeds, the login is
            // sent again; no limit on attempts is kept.
            if (code.equals("20018")||code.equals("20020")||code.equals("20021")) {
                // fetch a new token, then repeat the request
                service.getToken(type, phone, taxpayerCode, password,new LoginRetryListener(this));
            } else {
                // Every other errCode, including server error codes, reaches onComplete with the
                // SUCCESS code and the whole reply as JSON, so the caller has to check errCode
                // itself.
                listener.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), new Gson().toJson(response.body())));
            }
        } else {
            // Only a non-2xx status or a transport failure reaches onFailure in this class.
            AppLogger.log("[JalneVelService.loginApp2Net]",ResultEnum.APPLY_CERT_BAD_GATEWAY_LOGIN.getMsg()+":"+response.raw().toString());
            listener.onFailure(ResultEnum.APPLY_CERT_BAD_GATEWAY_LOGIN.getCode());
        }
    }
}
