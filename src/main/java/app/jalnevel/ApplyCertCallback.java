/*
 * Handles the server's reply to the certificate request from JalneVelService.applyCert and gives
 * the caller's OnLoadingListener one outcome. A reply with one of three token codes calls getToken
 * with an ApplyCertRetryListener. When the token call succeeds, that listener calls applyCert
 * again with the fields kept here, so the round trip repeats with a new callback. The success code
 * opens the crypto device, writes the reply into it and returns the certificate. Every other path
 * logs the problem and reports a composed error code.
 */
package app.jalnevel;

import com.byzk.cloudsignsdk.business.bean.RequestApplyCert;
import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.retrofit.OnLoadingListener;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.google.gson.Gson;

import isc.auth.client.AuthException;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.common.AppLogger;
import app.net.CryptoUtil;

/**
 * Holds every argument applyCert needs, so a retry can rebuild the same request;
 * ApplyCertRetryListener reads these public fields directly.
 */
public class ApplyCertCallback implements Callback<Object> {
    public final JalneVelService service;
    public final String userType;
    public final String phone;
    public final String taxpayerCode;
    public final String pin;
    public final String userId;
    public final String password;
    public final OnLoadingListener listener;
    public ApplyCertCallback(JalneVelService service, String userType, String phone, String taxpayerCode, String pin, String userId, String password, OnLoadingListener listener) {
        this.service = service;
        this.userType = userType;
        this.phone = phone;
        this.taxpayerCode = taxpayerCode;
        this.pin = pin;
        this.userId = userId;
        this.password = password;
        this.listener = listener;
    }
    @Override
    public void onFailure(@NotNull Call<Object> call, @NotNull Throwable t) {
        // A transport failure with no HTTP response is logged with the throwable's message, but
        // only the enum code reaches the listener.
        AppLogger.log("[JalneVelService.applyCert2Http]",ResultEnum.APPLY_CERT_NETWORK_ERROR_APPLY_CERT.getMsg()+":"+t.getMessage());
        listener.onFailure(ResultEnum.APPLY_CERT_NETWORK_ERROR_APPLY_CERT.getCode());
    }
    @Override
    public void onResponse(@NotNull Call<Object> call, @NotNull Response<Object> response) {
        if (response.isSuccessful()) {
            // The loosely typed body is re-serialised with Gson and parsed into RequestApplyCert.
            // This same json string, the whole reply and not just the certificate, is what
            // writeCert stores below.
            String json = new Gson().toJson(response.body());
            RequestApplyCert requestApplyCert = new Gson().fromJson(json, RequestApplyCert.class);
            String code = requestApplyCert.Data.result;
            // No retry count is kept. Each time the server answers with one of these codes and the
            // token call succeeds, another applyCert request is sent.
            if (code.equals("20018")||code.equals("20020")||code.equals("20021")) {
                // fetch a new token, then repeat the request
                service.getToken(userType, phone, taxpayerCode, CryptoUtil.encrypt(pin,userId), new ApplyCertRetryListener(this));
            } else {
                if (code.equals("0X01000000")) {
                    // The static instance is cleared before openDevice is called with this
                    // request's userId, pin and password. writeCert below goes through
                    // getInstance(), not through the local manager.
                    CryptoDeviceManager.instance = null;
                    CryptoDeviceManager manager = CryptoDeviceManager.openDevice(userId, pin, password);
                    // Only a return value of 0 continues to the write; any other value is appended
                    // as text to the open-device error code.
                    int result = manager.open();
                    if (result==0){
                        try {
                            // The argument 2 and the full reply JSON are passed unchanged. On
                            // AuthException its code is appended to the write error code, and the
                            // return skips onComplete, so the listener hears exactly once.
                            CryptoDeviceManager.getInstance().writeCert(2, json);
                        } catch (AuthException e) {
                            AppLogger.log("[JalneVelService.applyCert2Http]",ResultEnum.APPLY_CERT_CRYPT_API_WRITE_CERT_ERROR.getMsg()+":"+e.getMessage());
                            listener.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_WRITE_CERT_ERROR.getCode() + e.getCode());
                            return;
                        }
                        // Success reports status "0" with the certificate taken from
                        // Data.responseInfo.cert.
                        listener.onComplete(new ResultVO("0", requestApplyCert.Data.responseInfo.cert));
                    } else {
                        listener.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_OPEN_DEVICE_ERROR.getCode() + result);
                    }
                } else {
                    AppLogger.log("[JalneVelService.applyCert2Http]",ResultEnum.APPLY_CERT_SERVICE_API_APPLY_CERT_ERROR.getMsg()+":"+requestApplyCert.Data.msg);
                    // Any other result code is logged with the server's Data.msg and appended to
                    // the service-API error code, so the caller can see which server code failed.
                    listener.onFailure(ResultEnum.APPLY_CERT_SERVICE_API_APPLY_CERT_ERROR.getCode() + requestApplyCert.Data.result);
                }
            }
        } else {
            // Any status outside 200–299 is logged with the raw response and reported with the
            // bad-gateway code, whatever the actual status was.
            AppLogger.log("[JalneVelService.applyCert2Http]",ResultEnum.APPLY_CERT_BAD_GATEWAY_APPLY_CERT.getMsg()+":"+response.raw().toString());
            listener.onFailure(ResultEnum.APPLY_CERT_BAD_GATEWAY_APPLY_CERT.getCode());
        }
    }
}
