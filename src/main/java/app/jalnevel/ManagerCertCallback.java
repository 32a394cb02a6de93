/*
 * Handles the reply to JalneVelService.managerCert. A reply with one of three token codes calls
 * getToken with the pin encrypted against userId. ManagerCertRetryListener then resends
 * managerCert with the same command. Any other reply is returned whole with status "0", and
 * non-2xx statuses and transport failures report error codes.
 */
package app.jalnevel;

import com.byzk.cloudsignsdk.business.bean.RequestApplyCert;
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
 * Keeps command along with the identity fields so the retried request performs the same operation.
 */
public class ManagerCertCallback implements Callback<Object> {
    public final JalneVelService service;
    public final String userType;
    public final String phone;
    public final String taxpayerCode;
    public final String pin;
    public final String userId;
    public final String command;
    public final OnLoadingListener listener;
    public ManagerCertCallback(JalneVelService service, String userType, String phone, String taxpayerCode, String pin, String userId, String command, OnLoadingListener listener) {
        this.service = service;
        this.userType = userType;
        this.phone = phone;
        this.taxpayerCode = taxpayerCode;
        this.pin = pin;
        this.userId = userId;
        this.command = command;
        this.listener = listener;
    }
    @Override
    public void onFailure(@NotNull Call<Object> call, @NotNull Throwable t) {
        AppLogger.log("[JalneVelService.managerCert2Http]",ResultEnum.APPLY_CERT_NETWORK_ERROR_APPLY_CERT.getMsg()+":"+t.getMessage());
        listener.onFailure(ResultEnum.APPLY_CERT_NETWORK_ERROR_APPLY_CERT.getCode());
    }
    @Override
    public void onResponse(@NotNull Call<Object> call, @NotNull Response<Object> response) {
        if (response.isSuccessful()) {
            // The body is re-serialised so Gson can parse it into RequestApplyCert; only
            // Data.result is read from the parsed bean.
            String json = new Gson().toJson(response.body());
            RequestApplyCert requestApplyCert = new Gson().fromJson(json, RequestApplyCert.class);
            String code = requestApplyCert.Data.result;
            // There is no retry limit: each time one of these codes comes back and the token call
            // succeeds, managerCert runs again.
            if (code.equals("20018")||code.equals("20020")||code.equals("20021")) {
                // fetch a new token, then repeat the request
                service.getToken(userType, phone, taxpayerCode, CryptoUtil.encrypt(pin,userId), new ManagerCertRetryListener(this));
            } else {
                // Every non-token result, whether it signals success or a server error, is
                // reported as status "0" with the full reply JSON, so the caller must read
                // Data.result itself.
                listener.onComplete(new ResultVO("0", json));
            }
        } else {
            // Any status outside 200–299 reports the bad-gateway code, and the raw response goes
            // only to the log.
            AppLogger.log("[JalneVelService.managerCert2Http]",ResultEnum.APPLY_CERT_BAD_GATEWAY_APPLY_CERT.getMsg()+":"+response.raw().toString());
            listener.onFailure(ResultEnum.APPLY_CERT_BAD_GATEWAY_APPLY_CERT.getCode());
        }
    }
}
