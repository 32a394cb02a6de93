/*
 * Handles the reply to JalneVelService.getServerAuth. A reply with one of three token codes calls
 * getToken with the pin as given, and ServerAuthRetryListener resends the same key, auth code and
 * uuid. Code 0 counts as success and returns the key. Other outcomes report one composed error
 * code.
 */
package app.jalnevel;

import com.byzk.cloudsignsdk.business.bean.ResponseToken;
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
 * Keeps key, clientAuthCode and uuid, so a retry sends the identical authentication values.
 */
public class ServerAuthCallback implements Callback<ResponseToken> {
    public final JalneVelService service;
    public final String userType;
    public final String phone;
    public final String taxpayerCode;
    public final String pin;
    public final String key;
    public final String clientAuthCode;
    public final String uuid;
    public final OnLoadingListener listener;
    public ServerAuthCallback(JalneVelService service, String userType, String phone, String taxpayerCode, String pin, String key, String clientAuthCode, String uuid, OnLoadingListener listener) {
        this.service = service;
        this.userType = userType;
        this.phone = phone;
        this.taxpayerCode = taxpayerCode;
        this.pin = pin;
        this.key = key;
        this.clientAuthCode = clientAuthCode;
        this.uuid = uuid;
        this.listener = listener;
    }
    @Override
    public void onFailure(@NotNull Call<ResponseToken> call, @NotNull Throwable t) {
        AppLogger.log("[JalneVelService.getServerAuth]",ResultEnum.RESOLVING_SCAN_SERVER_AUTH_NETWORK_ERROR_V1.getMsg()+":"+t.getMessage());
        listener.onFailure(ResultEnum.RESOLVING_SCAN_SERVER_AUTH_NETWORK_ERROR_V1.getCode());
    }
    @Override
    public void onResponse(@NotNull Call<ResponseToken> call, @NotNull Response<ResponseToken> response) {
        if (response.isSuccessful()) {
            // The body is passed through Gson into ResponseToken before its int code is read.
            ResponseToken result = new Gson().fromJson(new Gson().toJson(response.body()), ResponseToken.class);
            int code=result.getCode();
            // Each time one of these codes comes back and the token call succeeds, the request is
            // repeated; the pin goes to getToken without CryptoUtil.encrypt.
            if (code==20018||code==20020||code==20021) {
                // fetch a new token, then repeat the request
                service.getToken(userType, phone, taxpayerCode, pin, new ServerAuthRetryListener(this));
            } else {
                if (code == 0) {
                    // Success here is code 0, unlike the 20000 expected by sendAutograph. The
                    // result carries the value 0 and the request's key.
                    listener.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), 0, key));
                } else {
                    AppLogger.log("[JalneVelService.getServerAuth]",ResultEnum.RESOLVING_SCAN_SERVER_API_SERVER_AUTH_ERROR.getMsg()+":"+result.getMessage());
                    // The server's int code is appended as text to the server-auth error code.
                    listener.onFailure(ResultEnum.RESOLVING_SCAN_SERVER_API_SERVER_AUTH_ERROR.getCode() + result.getCode());
                }
            }
        } else {
            // Any status outside 200–299 reports the bad-gateway code alone.
            AppLogger.log("[JalneVelService.getServerAuth]",ResultEnum.RESOLVING_SCAN_SERVER_AUTH_BAD_GATEWAY_V1.getMsg()+":"+response.raw().toString());
            listener.onFailure(ResultEnum.RESOLVING_SCAN_SERVER_AUTH_BAD_GATEWAY_V1.getCode());
        }
    }
}
