/*
 * Handles the reply to JalneVelService.getServerHello. A reply with one of three token codes calls
 * getToken with the pin as given, and ServerHelloRetryListener resends the same key and
 * clientHello. Code 0 counts as success and returns the reply's data. Other outcomes report one
 * composed error code.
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
 * Keeps key and clientHello, so a retry sends the same hello values.
 */
public class ServerHelloCallback implements Callback<ResponseToken> {
    public final JalneVelService service;
    public final String userType;
    public final String phone;
    public final String taxpayerCode;
    public final String pin;
    public final String key;
    public final String clientHello;
    public final OnLoadingListener listener;
    public ServerHelloCallback(JalneVelService service, String userType, String phone, String taxpayerCode, String pin, String key, String clientHello, OnLoadingListener listener) {
        this.service = service;
        this.userType = userType;
        this.phone = phone;
        this.taxpayerCode = taxpayerCode;
        this.pin = pin;
        this.key = key;
        this.clientHello = clientHello;
        this.listener = listener;
    }
    @Override
    public void onFailure(@NotNull Call<ResponseToken> call, @NotNull Throwable t) {
        AppLogger.log("[JalneVelService.getServerHello]",ResultEnum.RESOLVING_SCAN_SERVER_HELLO_NETWORK_ERROR_V1.getMsg()+":"+t.getMessage());
        listener.onFailure(ResultEnum.RESOLVING_SCAN_SERVER_HELLO_NETWORK_ERROR_V1.getCode());
    }
    @Override
    public void onResponse(@NotNull Call<ResponseToken> call, @NotNull Response<ResponseToken> response) {
        if (response.isSuccessful()) {
            // The body goes through Gson into ResponseToken before its int code is read.
            ResponseToken result = new Gson().fromJson(new Gson().toJson(response.body()), ResponseToken.class);
            int code=result.getCode();
            // Each time one of these codes comes back and the token call succeeds, the hello is
            // sent again; no attempt count is kept.
            if (code==20018||code==20020||code==20021) {
                // fetch a new token, then repeat the request
                service.getToken(userType, phone, taxpayerCode, pin, new ServerHelloRetryListener(this));
            } else {
                if (code == 0) {
                    // Unlike ServerAuthCallback, success passes the reply's data field, not the
                    // key.
                    listener.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), result.getData()));
                } else {
                    AppLogger.log("[JalneVelService.getServerHello]",ResultEnum.RESOLVING_SCAN_SERVER_API_SERVER_HELLO_ERROR.getMsg()+":"+result.getMessage());
                    // The server's int code is appended as text to the server-hello error code.
                    listener.onFailure(ResultEnum.RESOLVING_SCAN_SERVER_API_SERVER_HELLO_ERROR.getCode() + result.getCode());
                }
            }
        } else {
            // A non-2xx status reports the bad-gateway code; the raw response goes only to the
            // log.
            AppLogger.log("[JalneVelService.getServerHello]",ResultEnum.RESOLVING_SCAN_SERVER_HELLO_BAD_GATEWAY_V1.getMsg()+":"+response.raw().toString());
            listener.onFailure(ResultEnum.RESOLVING_SCAN_SERVER_HELLO_BAD_GATEWAY_V1.getCode());
        }
    }
}
