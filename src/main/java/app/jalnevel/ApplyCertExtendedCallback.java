/*
 * Handles the reply to JalneVelService.applyCertExtended, mirroring ApplyCertCallback with
 * different credentials. A reply with one of three token codes calls getToken with the password
 * encrypted against userId. ApplyCertExtendedRetryListener then resends applyCertExtended with the
 * fields kept here. On the success code the device is opened with userId, deviceCode and pin, the
 * full reply is written into it, and the certificate goes to the listener. All other outcomes log
 * and report one composed error code.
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
 * Keeps every argument applyCertExtended needs; ApplyCertExtendedRetryListener reads these public
 * fields to repeat the request unchanged.
 */
public class ApplyCertExtendedCallback implements Callback<Object> {
    public final JalneVelService service;
    public final String userType;
    public final String phone;
    public final String taxpayerCode;
    public final String password;
    public final String userId;
    public final String deviceCode;
    public final String pin;
    public final OnLoadingListener listener;
    public ApplyCertExtendedCallback(JalneVelService service, String userType, String phone, String taxpayerCode, String password, String userId, String deviceCode, String pin, OnLoadingListener listener) {
        this.service = service;
        this.userType = userType;
        this.phone = phone;
        this.taxpayerCode = taxpayerCode;
        this.password = password;
        this.userId = userId;
        this.deviceCode = deviceCode;
        this.pin = pin;
        this.listener = listener;
    }
    @Override
    public void onFailure(@NotNull Call<Object> call, @NotNull Throwable t) {
        // A transport failure is logged with the throwable's message, and the listener receives
        // only the network-error enum code.
        AppLogger.log("[JalneVelService.applyCert2Http]",ResultEnum.APPLY_CERT_NETWORK_ERROR_APPLY_CERT.getMsg()+":"+t.getMessage());
        listener.onFailure(ResultEnum.APPLY_CERT_NETWORK_ERROR_APPLY_CERT.getCode());
    }
    @Override
    public void onResponse(@NotNull Call<Object> call, @NotNull Response<Object> response) {
        if (response.isSuccessful()) {
            // The body is re-serialised to JSON so Gson can parse it into RequestApplyCert. The
            // same json text is written to the device on success.
            String json = new Gson().toJson(response.body());
            RequestApplyCert requestApplyCert = new Gson().fromJson(json, RequestApplyCert.class);
            String code = requestApplyCert.Data.result;
            // There is no retry limit. Each time the server answers with one of these codes and
            // the token call succeeds, applyCertExtended runs again through the retry listener.
            if (code.equals("20018")||code.equals("20020")||code.equals("20021")) {
                // fetch a new token, then repeat the request
                service.getToken(userType, phone, taxpayerCode, CryptoUtil.encrypt(password,userId), new ApplyCertExtendedRetryListener(this));
            } else {
                if (code.equals("0X01000000")) {
                    // The static instance is cleared and openDevice is given this request's
                    // deviceCode and pin, where ApplyCertCallback passes pin and password.
                    // writeCert then uses getInstance(), not the local manager.
                    CryptoDeviceManager.instance = null;
                    CryptoDeviceManager manager = CryptoDeviceManager.openDevice(userId, deviceCode, pin);
                    // A non-zero result from open() skips the write and is appended as text to the
                    // open-device error code.
                    int result = manager.open();
                    if (result==0){
                        try {
                            // An AuthException's own code is appended to the write error code. The
                            // return keeps onComplete from also firing.
                            CryptoDeviceManager.getInstance().writeCert(2, json);
                        } catch (AuthException e) {
                            AppLogger.log("[JalneVelService.applyCert2Http]",ResultEnum.APPLY_CERT_CRYPT_API_WRITE_CERT_ERROR.getMsg()+":"+e.getMessage());
                            listener.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_WRITE_CERT_ERROR.getCode() + e.getCode());
                            return;
                        }
                        // Status "0" and Data.responseInfo.cert are reported only after the write
                        // succeeded.
                        listener.onComplete(new ResultVO("0", requestApplyCert.Data.responseInfo.cert));
                    } else {
                        listener.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_OPEN_DEVICE_ERROR.getCode() + result);
                    }
                } else {
                    AppLogger.log("[JalneVelService.applyCert2Http]",ResultEnum.APPLY_CERT_SERVICE_API_APPLY_CERT_ERROR.getMsg()+":"+requestApplyCert.Data.msg);
                    // Any other server result is logged with Data.msg and appended to the
                    // service-API error code.
                    listener.onFailure(ResultEnum.APPLY_CERT_SERVICE_API_APPLY_CERT_ERROR.getCode() + requestApplyCert.Data.result);
                }
            }
        } else {
            // An HTTP status outside 200–299 is reduced to the bad-gateway code; the raw response
            // appears only in the log.
            AppLogger.log("[JalneVelService.applyCert2Http]",ResultEnum.APPLY_CERT_BAD_GATEWAY_APPLY_CERT.getMsg()+":"+response.raw().toString());
            listener.onFailure(ResultEnum.APPLY_CERT_BAD_GATEWAY_APPLY_CERT.getCode());
        }
    }
}
