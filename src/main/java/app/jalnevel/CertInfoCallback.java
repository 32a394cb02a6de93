/*
 * Handles the reply to JalneVelService.getCertInfo and reports it to the caller's listener. A
 * reply with one of three token codes calls getToken with the pin encrypted against loginId.
 * CertInfoRetryListener then resends getCertInfo with the fields kept here. The success code
 * returns the certificate object as JSON text. Other codes, transport failures and non-2xx
 * statuses each become one composed error code.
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
import app.net.CryptoUtil;

public class CertInfoCallback implements Callback<CertRequest> {
    public final JalneVelService service;
    public final String type;
    public final String phone;
    public final String taxpayerCode;
    public final String pin;
    public final String loginId;
    public final OnLoadingListener listener;
    public CertInfoCallback(JalneVelService service, String type, String phone, String taxpayerCode, String pin, String loginId, OnLoadingListener listener) {
        this.service = service;
        this.type = type;
        this.phone = phone;
        this.taxpayerCode = taxpayerCode;
        this.pin = pin;
        this.loginId = loginId;
        this.listener = listener;
    }
    @Override
    public void onFailure(@NotNull Call<CertRequest> call, @NotNull Throwable t) {
        AppLogger.log("[JalneVelService.getCertInfo]",ResultEnum.GET_CERT_INFO_NETWORK_ERROR.getMsg() + ":" + t.getMessage());
        listener.onFailure(ResultEnum.GET_CERT_INFO_NETWORK_ERROR.getCode());
    }
    @Override
    public void onResponse(@NotNull Call<CertRequest> call, @NotNull Response<CertRequest> response) {
        if (response.isSuccessful()) {
            // The typed body is written out with Gson and read back with fastjson into
            // CertRequest, so field mapping follows fastjson's rules for that bean.
            CertRequest certRequest = JSONObject.parseObject(new Gson().toJson(response.body()), CertRequest.class);
            String code = certRequest.errCode;
            // Each time one of these codes comes back and the token call succeeds, the request is
            // repeated; no attempt count is kept.
            if (code.equals("20018")||code.equals("20020")||code.equals("20021")) {
                // fetch a new token, then repeat the request
                service.getToken(type, phone, taxpayerCode, CryptoUtil.encrypt(pin, loginId), new CertInfoRetryListener(this));
            } else {
                if (code.equals("0X01000000")) {
                    // The certificate object is turned back into a JSON string with fastjson and
                    // reported with status "0".
                    listener.onComplete(new ResultVO("0", JSONObject.toJSONString(certRequest.cert)));
                } else {
                    AppLogger.log("[JalneVelService.getCertInfo]",ResultEnum.GET_CERT_INFO_SERVICE_API_GET_CERT_INFO_ERROR.getMsg() + ":" + certRequest.msg);
                    // The server's errCode is appended to the service-API error code, and its msg
                    // goes only to the log.
                    listener.onFailure(ResultEnum.GET_CERT_INFO_SERVICE_API_GET_CERT_INFO_ERROR.getCode() + certRequest.errCode);
                }
            }
        } else {
            // Any status outside 200–299 is reported with the bad-gateway code alone; the raw
            // response is logged.
            AppLogger.log("[JalneVelService.getCertInfo]",ResultEnum.GET_CERT_INFO_BAD_GATEWAY.getMsg() + ":" + response.raw().toString());
            listener.onFailure(ResultEnum.GET_CERT_INFO_BAD_GATEWAY.getCode());
        }
    }
}
