/*
 * Builds and sends each request of this client to the server whose address is read from
 * ConfigStore under "address", and hands each reply to a matching callback class. Each public
 * method assembles a JSON body and fails at once through the listener when no address is
 * configured. Otherwise it enqueues the call on the service from CryptoUtil.service(address) and
 * returns without waiting. When a reply holds one of three token codes, the callbacks call
 * getToken, and their retry listeners call the same method here again with the same arguments.
 * getToken writes the token and a key size into ConfigStore before any retry is sent.
 */
package app.jalnevel;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.byzk.cloudsignsdk.business.bean.Data;
import com.byzk.cloudsignsdk.business.bean.DataInfo;
import com.byzk.cloudsignsdk.business.bean.RequestApplyCert;
import com.byzk.cloudsignsdk.business.bean.RequestBean;
import com.byzk.cloudsignsdk.business.bean.ResponseToken;
import com.byzk.cloudsignsdk.business.bean.SignVInfo;
import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.retrofit.OnLoadingListener;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.common.AppLogger;
import app.common.ConfigStore;
import app.files.AppPaths;
import app.net.CryptoUtil;

/**
 * Holds no fields, so every call depends only on its arguments, ConfigStore and the ANID.Data
 * file.
 */
public class JalneVelService {
    /**
     * Sends a GenCert request for a 256-length SM2 key with operation code CO100. pin and password
     * are not in the body; ApplyCertCallback keeps them for the token refresh and for opening the
     * device.
     */
    public void applyCert(String userId, final String userType, final String phone, final String taxpayerCode, final String pin, final String password, final OnLoadingListener listener) {
        DataInfo dataInfo = new DataInfo();
        dataInfo.command="GenCert";
        dataInfo.companyId="YOUR_COMPANY_ID";
        dataInfo.userId=userId;
        dataInfo.keyLen="256";
        dataInfo.keyType="SM2";
        // The device identifier is the whole UTF-8 text of ANID.Data under AppPaths.dir, read on
        // every call before the address is checked.
        dataInfo.udid= FileUtil.readUtf8String(AppPaths.dir + File.separator + "ANID.Data");
        dataInfo.operCode_dx="CO100";
        dataInfo.mmsf_dx="3";
        dataInfo.appId= ConfigStore.get("appId");
        // The signature block is sent as three empty strings.
        SignVInfo signVInfo=new SignVInfo("","","");
        RequestApplyCert requestApplyCert = new RequestApplyCert(dataInfo, signVInfo);
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),new Gson().toJson(requestApplyCert));
        String address = ConfigStore.get("address");
        // StrUtil.isEmpty is true for null and for "", so a missing or empty address ends the call
        // here with one onFailure and no network request.
        if (StrUtil.isEmpty(address)){
            AppLogger.log("[JalneVelService.applyCert2Http]",ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getMsg());
            listener.onFailure(ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getCode());
            return;
        }
        // enqueue runs the call asynchronously, so this method returns at once and the listener
        // hears later from ApplyCertCallback.
        CryptoUtil.service(address).genCert(requestBody).enqueue(new ApplyCertCallback(this, userType, phone, taxpayerCode, pin, userId, password, listener));
    }

    /**
     * Posts a changePwd request whose Data is built from loginId, oldPwd, newPwd and an empty
     * string. ChangePwdCallback keeps oldPwd to use as the token password if a refresh is needed.
     */
    public void changePwd(String loginId, String type, String phone, String taxpayerCode, String oldPwd, String newPwd, OnLoadingListener listener) {
        Data data=new Data(loginId,oldPwd,newPwd,"");
        String json=RequestBean.getJson("changePwd",data);
        RequestBody body=RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),json);
        String address = ConfigStore.get("address");
        if (StrUtil.isEmpty(address)) {
            AppLogger.log("[JalneVelService.changePwd2Net]",ResultEnum.CHANGE_PWD_ADDRESS_EMPTY.getMsg());
            listener.onFailure(ResultEnum.CHANGE_PWD_ADDRESS_EMPTY.getCode());
            return;
        }
        CryptoUtil.service(address).post(body).enqueue(new ChangePwdCallback(this, type, phone, taxpayerCode, newPwd, loginId, oldPwd, listener));
    }

    /**
     * Posts a login request built from loginId and password. LoginCallback keeps the password
     * unchanged for a token refresh.
     */
    public void login(String loginId, String type, String phone, String taxpayerCode, String password, OnLoadingListener listener) {
        Data data = new Data(loginId, password);
        String json = RequestBean.getJson("login", data);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        String address = ConfigStore.get("address");
        if (StrUtil.isEmpty(address)) {
            AppLogger.log("[JalneVelService.loginApp2Net]",ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getMsg());
            listener.onFailure(ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getCode());
            return;
        }
        CryptoUtil.service(address).post(body).enqueue(new LoginCallback(this, type, phone, taxpayerCode, password, loginId, listener));
    }

    /**
     * Builds the same body as applyCert but puts the caller's command into operCode_dx; the
     * command field itself stays GenCert.
     */
    public void managerCert(String userId, final String command, final String userType, final String phone, final String taxpayerCode, final String pin, final OnLoadingListener listener) {
        DataInfo dataInfo = new DataInfo();
        dataInfo.command="GenCert";
        dataInfo.companyId="YOUR_COMPANY_ID";
        dataInfo.userId=userId;
        dataInfo.keyLen="256";
        dataInfo.keyType="SM2";
        dataInfo.udid= FileUtil.readUtf8String(AppPaths.dir + File.separator + "ANID.Data");
        dataInfo.operCode_dx=command;
        dataInfo.mmsf_dx="3";
        dataInfo.appId= ConfigStore.get("appId");
        SignVInfo signVInfo=new SignVInfo("","","");
        RequestApplyCert requestApplyCert = new RequestApplyCert(dataInfo, signVInfo);
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),new Gson().toJson(requestApplyCert));
        String address = ConfigStore.get("address");
        if (StrUtil.isEmpty(address)) {
            AppLogger.log("[JalneVelService.managerCert2Http]",ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getMsg());
            listener.onFailure(ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getCode());
            return;
        }
        // ManagerCertCallback keeps command, so a retry after a token refresh resends the same
        // operation.
        CryptoUtil.service(address).genCert(requestBody).enqueue(new ManagerCertCallback(this, userType, phone, taxpayerCode, pin, userId, command, listener));
    }

    /**
     * Posts a certinfo request for an sm2 certificate, identified by loginId and the ANID.Data
     * identifier. pin is not sent; CertInfoCallback keeps it for a token refresh.
     */
    public void getCertInfo(String loginId, String userType, String phone, String taxpayerCode, String pin, OnLoadingListener listener) {
        Data data=new Data();
        data.loginid=loginId;
        data.udid=FileUtil.readUtf8String(AppPaths.dir + File.separator + "ANID.Data");
        data.type="sm2";
        String json=RequestBean.getJson("certinfo",data);
        RequestBody body=RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),json);
        String address = ConfigStore.get("address");
        if (StrUtil.isEmpty(address)){
            AppLogger.log("[JalneVelService.getCertInfo]",ResultEnum.GET_CERT_INFO_ADDRESS_EMPTY.getMsg());
            listener.onFailure(ResultEnum.GET_CERT_INFO_ADDRESS_EMPTY.getCode());
            return;
        }
        CryptoUtil.service(address).post(body).enqueue(new CertInfoCallback(this, userType, phone, taxpayerCode, pin, loginId, listener));
    }

    /**
     * Sends key and clientHello as a two-entry JSON object. The other arguments only serve the
     * token refresh in ServerHelloCallback.
     */
    public void getServerHello(String key, String clientHello, String userType, String phone, String taxpayerCode, String pin, OnLoadingListener listener) {
        Map<String,String> map=new HashMap<>();
        map.put("key",key);
        map.put("clientHello",clientHello);
        RequestBody body=RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),new Gson().toJson(map));
        String address=ConfigStore.get("address");
        if (StrUtil.isEmpty(address)){
            AppLogger.log("[JalneVelService.getServerHello]",ResultEnum.RESOLVING_SCAN_ADDRESS_EMPTY_V1.getMsg());
            listener.onFailure(ResultEnum.RESOLVING_SCAN_ADDRESS_EMPTY_V1.getCode());
            return;
        }
        CryptoUtil.service(address).serverHello(body).enqueue(new ServerHelloCallback(this, userType, phone, taxpayerCode, pin, key, clientHello, listener));
    }

    /**
     * Sends a body identical to applyCert's. Only the callback differs: deviceCode and pin open
     * the device, and password feeds the token refresh.
     */
    public void applyCertExtended(String userId, String userType, String phone, String taxpayerCode, String deviceCode, String password, String pin, OnLoadingListener listener) {
        DataInfo dataInfo = new DataInfo();
        dataInfo.command="GenCert";
        dataInfo.companyId="YOUR_COMPANY_ID";
        dataInfo.userId=userId;
        dataInfo.keyLen="256";
        dataInfo.keyType="SM2";
        dataInfo.udid= FileUtil.readUtf8String(AppPaths.dir + File.separator + "ANID.Data");
        dataInfo.operCode_dx="CO100";
        dataInfo.mmsf_dx="3";
        dataInfo.appId= ConfigStore.get("appId");
        SignVInfo signVInfo=new SignVInfo("","","");
        RequestApplyCert requestApplyCert = new RequestApplyCert(dataInfo, signVInfo);
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),new Gson().toJson(requestApplyCert));
        String address = ConfigStore.get("address");
        if (StrUtil.isEmpty(address)){
            AppLogger.log("[JalneVelService.applyCert2Http]",ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getMsg());
            listener.onFailure(ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getCode());
            return;
        }
        CryptoUtil.service(address).genCert(requestBody).enqueue(new ApplyCertExtendedCallback(this, userType, phone, taxpayerCode, password, userId, deviceCode, pin, listener));
    }

    /**
     * Sends key, clientAuthCode and uuid, with the uuid under the JSON name random.
     */
    public void getServerAuth(String key, String clientAuthCode, String uuid, String userType, String phone, String taxpayerCode, String pin, OnLoadingListener listener) {
        Map<String,String> map=new HashMap<>();
        map.put("key",key);
        map.put("clientAuthCode",clientAuthCode);
        map.put("random",uuid);
        RequestBody body=RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),new Gson().toJson(map));
        String address = ConfigStore.get("address");
        if (StrUtil.isEmpty(address)){
            AppLogger.log("[JalneVelService.getServerAuth]",ResultEnum.RESOLVING_SCAN_ADDRESS_EMPTY_V1.getMsg());
            listener.onFailure(ResultEnum.RESOLVING_SCAN_ADDRESS_EMPTY_V1.getCode());
            return;
        }
        CryptoUtil.service(address).serverAuth(body).enqueue(new ServerAuthCallback(this, userType, phone, taxpayerCode, pin, key, clientAuthCode, uuid, listener));
    }

    /**
     * Sends key, loginId and signature together with an empty cert entry and a timestamp.
     */
    public void sendAutograph(String key, String loginId, String signature, String userType, String phone, String taxpayerCode, String pin, OnLoadingListener listener) {
        Map<String,String> map=new HashMap<>();
        map.put("key",key);
        map.put("loginId",loginId);
        map.put("signature",signature);
        map.put("cert","");
        // storetime is the current time as 14 digits, from year down to second, with a 24-hour
        // hour in the JVM's default time zone.
        map.put("storetime",new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
        RequestBody body=RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),new Gson().toJson(map));
        String address = ConfigStore.get("address");
        if (StrUtil.isEmpty(address)){
            AppLogger.log("[JalneVelService.sendAutograph]",ResultEnum.RESOLVING_SCAN_ADDRESS_EMPTY_V1.getMsg());
            listener.onFailure(ResultEnum.RESOLVING_SCAN_ADDRESS_EMPTY_V1.getCode());
            return;
        }
        // SendAutographCallback keeps key and signature, so a retry resends the same signature.
        CryptoUtil.service(address).sendAutograph(body).enqueue(new SendAutographCallback(this, userType, phone, taxpayerCode, pin, loginId, key, signature, listener));
    }

    /**
     * Posts a getCert request for the sm2 certificate of loginId on this device.
     * DownloadCertCallback writes a successful reply into the crypto device.
     */
    public void downloadCert(String loginId, final String userType, final String phone, final String taxpayerCode, final String password, OnLoadingListener listener) {
        String jsonData=RequestBean.getJson("getCert",new Data(loginId,"sm2",FileUtil.readUtf8String(AppPaths.dir + File.separator + "ANID.Data")));
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),jsonData);
        String address = ConfigStore.get("address");
        if (StrUtil.isEmpty(address)){
            AppLogger.log("[JalneVelService.downloadCert]",ResultEnum.DOWNLOAD_CERT_ADDRESS_EMPTY.getMsg());
            listener.onFailure(ResultEnum.DOWNLOAD_CERT_ADDRESS_EMPTY.getCode());
            return;
        }
        CryptoUtil.service(address).post(requestBody).enqueue(new DownloadCertCallback(this, userType, phone, taxpayerCode, password, loginId, listener));
    }

    /**
     * Requests a session token. Every callback in this package calls it when the server reports a
     * token code and passes a retry listener that resends the original request on onComplete.
     */
    public void getToken(String userType,String phone,String taxpayerCode,String password,final OnLoadingListener listener){
        Map<String, String> params = new HashMap<>();
        params.put("userType", userType);
        params.put("appId", ConfigStore.get("appId"));
        params.put("password", password);
        // userType decides which identity fields join userType, appId and password. Type 1 sends
        // phone as mobilePhoneNumber plus taxpayerCode; type 2 sends phone as taxCode. Types 3 and
        // 5 send only mobilePhoneNumber, and type 4 adds taxpayerCode as identifyCard. Any other
        // value adds nothing.
        if("1".equals(userType)) {
            params.put("mobilePhoneNumber", phone);
            params.put("taxpayerCode", taxpayerCode);
        } else if ("2".equals(userType)) {
            params.put("taxCode", phone);
        } else if ("3".equals(userType)) {
            params.put("mobilePhoneNumber", phone);
        } else if ("4".equals(userType)) {
            params.put("mobilePhoneNumber", phone);
            params.put("identifyCard", taxpayerCode);
        } else if ("5".equals(userType)) {
            params.put("mobilePhoneNumber", phone);
        }
        String address=ConfigStore.get("address");
        if (StrUtil.isEmpty(address)){
            AppLogger.log("[JalneVelService.getToken]",ResultEnum.GET_TOKEN_ADDRESS_EMPTY.getMsg());
            listener.onFailure(ResultEnum.GET_TOKEN_ADDRESS_EMPTY.getCode());
            return;
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), JSONObject.toJSONString(params));
        CryptoUtil.service(address).token(requestBody).enqueue(new Callback<ResponseToken>() {
            @Override
            public void onFailure(@NotNull Call<ResponseToken> call, @NotNull Throwable t) {
                AppLogger.log("[JalneVelService.getToken]",ResultEnum.GET_TOKEN_NETWORK_ERROR.getMsg()+":"+t.getMessage());
                listener.onFailure(ResultEnum.GET_TOKEN_NETWORK_ERROR.getCode());
            }

            @Override
            public void onResponse(@NotNull Call<ResponseToken> call, @NotNull Response<ResponseToken> response) {
                if (response.isSuccessful()) {
                    ResponseToken result = new Gson().fromJson(new Gson().toJson(response.body()), ResponseToken.class);
                    // Only code 20000 counts as success, and the certNumber header must also be
                    // present.
                    if (result.getCode() == 20000) {
                        // The header name is the configured appId followed by _certNumber. A
                        // non-numeric value makes Integer.parseInt throw before keySize or token
                        // is stored, so the listener is never called.
                        String certNumber = response.headers().get(ConfigStore.get("appId")+"_certNumber");
                        if(!StrUtil.isEmpty(certNumber)){
                            ConfigStore.put("keySize",Integer.parseInt(certNumber));
                            // The token and keySize go into shared ConfigStore state before
                            // onComplete, so a retried request sent from onComplete runs after
                            // both are stored.
                            ConfigStore.put("token", result.getData());
                            listener.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode()));
                        } else {
                            AppLogger.log("[JalneVelService.getToken]",ResultEnum.GET_TOKEN_HEADER_EMPTY.getMsg()+":"+response.raw().toString());
                            listener.onFailure(ResultEnum.GET_TOKEN_HEADER_EMPTY.getCode());
                        }
                    } else {
                        AppLogger.log("[JalneVelService.getToken]",ResultEnum.GET_TOKEN_SERVER_API_ERROR.getMsg()+":"+result.getMessage());
                        // The server's int code is appended as text to the token API error code.
                        listener.onFailure(ResultEnum.GET_TOKEN_SERVER_API_ERROR.getCode()+result.getCode());
                    }
                } else {
                    AppLogger.log("[JalneVelService.getToken]",ResultEnum.GET_TOKEN_BAD_GATEWAY.getMsg()+":"+response.raw().toString());
                    // Any status outside 200–299 is reported with the bad-gateway code alone; the
                    // raw response goes to the log.
                    listener.onFailure(ResultEnum.GET_TOKEN_BAD_GATEWAY.getCode());
                }
            }
        });
    }
}
