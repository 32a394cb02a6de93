/*
 * Handles the reply to JalneVelService.downloadCert and stores a received certificate in the
 * crypto device. A reply with one of three token codes calls getToken with the password encrypted
 * against loginId. DownloadCertRetryListener then repeats downloadCert. On the success code the
 * whole reply JSON is written through CryptoDeviceManager.getInstance(), and the certificate is
 * reported. Other outcomes report one composed error code each.
 */
package app.jalnevel;

import com.alibaba.fastjson.JSONObject;
import com.byzk.cloudsignsdk.business.bean.CertRequest;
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
 * Keeps downloadCert's arguments so the retry listener can resend the same request.
 */
public class DownloadCertCallback implements Callback<CertRequest> {
    public final JalneVelService service;
    public final String userType;
    public final String phone;
    public final String taxpayerCode;
    public final String password;
    public final String loginId;
    public final OnLoadingListener listener;
    public DownloadCertCallback(JalneVelService service, String userType, String phone, String taxpayerCode, String password, String loginId, OnLoadingListener listener) {
        this.service = service;
        this.userType = userType;
        this.phone = phone;
        this.taxpayerCode = taxpayerCode;
        this.password = password;
        this.loginId = loginId;
        this.listener = listener;
    }
    @Override
    public void onFailure(@NotNull Call<CertRequest> call, @NotNull Throwable t) {
        AppLogger.log("[JalneVelService.downloadCert]",ResultEnum.DOWNLOAD_CERT_NETWORK_ERROR.getMsg()+":"+t.getMessage());
        listener.onFailure(ResultEnum.DOWNLOAD_CERT_NETWORK_ERROR.getCode());
    }
    @Override
    public void onResponse(@NotNull Call<CertRequest> call, @NotNull Response<CertRequest> response) {
        if (response.isSuccessful()) {
            // The Gson text of the whole reply is what gets written to the device on success.
            String json = new Gson().toJson(response.body());
            CertRequest certRequest = JSONObject.parseObject(new Gson().toJson(response.body()), CertRequest.class);
            String code = certRequest.errCode;
            // Each time one of these codes comes back and the token call succeeds, the download is
            // sent again; no attempt count is kept.
            if (code.equals("20018")||code.equals("20020")||code.equals("20021")) {
                // fetch a new token, then repeat the request
                service.getToken(userType, phone, taxpayerCode, CryptoUtil.encrypt(password,loginId), new DownloadCertRetryListener(this));
            } else {
                if (code.equals("0X01000000")) {
                    try {
                        // No device is opened in this class, so the write goes to whatever
                        // CryptoDeviceManager.getInstance() returns at this point.
                        CryptoDeviceManager.getInstance().writeCert(2, json);
                    } catch (AuthException e) {
                        AppLogger.log("[JalneVelService.downloadCert]",ResultEnum.DOWNLOAD_CERT_CRYPT_API_WRITE_CERT_ERROR.getMsg()+":"+e.getMessage());
                        // The AuthException's code is appended to the write error code, and the
                        // return keeps onComplete from firing as well.
                        listener.onFailure(ResultEnum.DOWNLOAD_CERT_CRYPT_API_WRITE_CERT_ERROR.getCode() + e.getCode());
                        return;
                    }
                    // Success carries the SUCCESS code and the certificate from info.cert.
                    listener.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), certRequest.info.cert));
                } else {
                    AppLogger.log("[JalneVelService.downloadCert]",ResultEnum.DOWNLOAD_CERT_SERVICE_API_DOWNLOAD_CERT_ERROR.getMsg()+":"+certRequest.msg);
                    // The server's errCode is appended to the download service error code; msg is
                    // only logged.
                    listener.onFailure(ResultEnum.DOWNLOAD_CERT_SERVICE_API_DOWNLOAD_CERT_ERROR.getCode() + certRequest.errCode);
                }
            }
        } else {
            // Any status outside 200–299 is reported with the bad-gateway code alone.
            AppLogger.log("[JalneVelService.downloadCert]",ResultEnum.DOWNLOAD_CERT_BAD_GATEWAY.getMsg()+":"+response.raw().toString());
            listener.onFailure(ResultEnum.DOWNLOAD_CERT_BAD_GATEWAY.getCode());
        }
    }
}
