/*
 * Handles the reply to JalneVelService.sendAutograph. A reply with one of three token codes calls
 * getToken with the pin encrypted against loginId, and SendAutographRetryListener then resends the
 * same signature. Code 20000 counts as success and returns the key. Other codes, non-2xx statuses
 * and transport failures each report a composed error code.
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
import app.net.CryptoUtil;

/**
 * Keeps key and signature along with the identity fields, so a retry posts exactly the same
 * signature.
 */
public class SendAutographCallback implements Callback<ResponseToken> {
    public final JalneVelService service;
    public final String userType;
    public final String phone;
    public final String taxpayerCode;
    public final String pin;
    public final String loginId;
    public final String key;
    public final String signature;
    public final OnLoadingListener listener;
    public SendAutographCallback(JalneVelService service, String userType, String phone, String taxpayerCode, String pin, String loginId, String key, String signature, OnLoadingListener listener) {
        this.service = service;
        this.userType = userType;
        this.phone = phone;
        this.taxpayerCode = taxpayerCode;
        this.pin = pin;
        this.loginId = loginId;
        this.key = key;
        this.signature = signature;
        this.listener = listener;
    }
    @Override
    public void onFailure(@NotNull Call<ResponseToken> call, @NotNull Throwable t) {
        AppLogger.log("[JalneVelService.sendAutograph]",ResultEnum.RESOLVING_SCAN_SET_VALUE_NETWORK_ERROR_V1.getMsg()+":"+t.getMessage());
        listener.onFailure(ResultEnum.RESOLVING_SCAN_SET_VALUE_NETWORK_ERROR_V1.getCode());
    }
    @Override
    public void onResponse(@NotNull Call<ResponseToken> call, @NotNull Response<ResponseToken> response) {
        if (response.isSuccessful()) {
            // The body is round-tripped through Gson into ResponseToken before its int code is
            // read.
            ResponseToken result = new Gson().fromJson(new Gson().toJson(response.body()), ResponseToken.class);
            int code=result.getCode();
            // Each time one of these codes comes back and the token call succeeds, the signature
            // is sent again; no attempt count is kept.
            if (code==20018||code==20020||code==20021) {
                // fetch a new token, then repeat the request
                service.getToken(userType, phone, taxpayerCode, CryptoUtil.encrypt(pin, loginId), new SendAutographRetryListener(this));
            } else {
                if (code==20000) {
                    // Success reports the SUCCESS code, the value 1 and the request's key, not
                    // data from the reply.
                    listener.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), 1, key));
                } else {
                    AppLogger.log("[JalneVelService.sendAutograph]",ResultEnum.RESOLVING_SCAN_SERVER_API_SEND_AUTOGRAPH_ERROR.getMsg()+":"+result.getMessage());
                    // The server's int code is appended as text to the send-autograph error code,
                    // and the server message is logged.
                    listener.onFailure(ResultEnum.RESOLVING_SCAN_SERVER_API_SEND_AUTOGRAPH_ERROR.getCode() + result.getCode());
                }
            }
        } else {
            // A non-2xx status becomes the bad-gateway code; the raw response is only logged.
            AppLogger.log("[JalneVelService.sendAutograph]",ResultEnum.RESOLVING_SCAN_SET_VALUE_BAD_GATEWAY_V1.getMsg()+":"+response.raw().toString());
            listener.onFailure(ResultEnum.RESOLVING_SCAN_SET_VALUE_BAD_GATEWAY_V1.getCode());
        }
    }
}
