/*
 * Sends each face or QR request to the sdk server and reports the outcome to an RxStringListener.
 * The public methods differ only in path and in whether a face is sent. post moves the blocking
 * request onto an io thread and the outcome back to the main thread. request builds the body from
 * param plus faceImage, gzips it when large, encrypts and signs it, then checks the reply code.
 * Setting is read on every call, so keys and an address set later are used by the next request.
 */
package com.meltavan.yyyfb.depend.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltavan.yyyfb.depend.sdk.core.Setting;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.AppSecondCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.ElevateParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.RealPersonCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.UseQrCodeLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.UseQrCodeSecondCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.VerifyWithPictureTokenParam;
import com.meltavan.yyyfb.depend.sdk.enumeration.DependMessage;
import com.meltavan.yyyfb.depend.sdk.retrofit2.RxStringListener;
import com.meltavan.yyyfb.depend.sdk.retrofit2.exception.ApiFailedException;
import com.meltavan.yyyfb.depend.sdk.util.ConstUtil;
import com.meltavan.yyyfb.depend.sdk.util.EncryptUtil;
import com.meltavan.yyyfb.depend.sdk.util.GZipUtils;
import com.meltavan.yyyfb.depend.sdk.util.RequestUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * sdk的服务端接口。请求报文：{timestamp, encrypted, compressed, data, sign}，data为业务json
 * （超过GZipUtils.BUFFER时压缩）经RequestUtil加密，sign为HMacSHA256(timestamp + data, SIGN_KEY)；
 * 请求头X-Device-Info为加密的设备信息。返回{code, msg, data}，code为SUCCESS_CODE时把data交给onNext。
 */
public class ApiManage {
    /**
     * volatile lets the double-checked getInstance publish only a fully built object.
     */
    private static volatile ApiManage instance;
    /**
     * One client with the ConstUtil timeouts in milliseconds, shared by every request; a new
     * Retrofit is built over it on each call.
     */
    private final OkHttpClient client;

    interface DependService {
        @POST
        Call<ResponseBody> post(@Url String url, @Header("X-Device-Info") String deviceInfo, @Body RequestBody body);
    }

    private ApiManage() {
        client = new OkHttpClient.Builder()
                .connectTimeout(ConstUtil.CONN_TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(ConstUtil.READ_TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(ConstUtil.WRITE_TIME_OUT, TimeUnit.MILLISECONDS)
                .build();
    }

    public static ApiManage getInstance() {
        if (instance == null) {
            synchronized (ApiManage.class) {
                if (instance == null) {
                    instance = new ApiManage();
                }
            }
        }
        return instance;
    }

    public void useQrCodeLogin(UseQrCodeLoginParam param, RxStringListener listener) {
        // QR login sends no face, so faceImage is null here.
        post("api/qrCode/login", param, null, listener);
    }

    public void realPersonCertification(RealPersonCertificationParam param, String faceImage, RxStringListener listener) {
        post("api/realPerson", param, faceImage, listener);
    }

    public void verifyWithPictureToken(VerifyWithPictureTokenParam param, String faceImage, RxStringListener listener) {
        post("api/verifyWithPictureToken", param, faceImage, listener);
    }

    public void useQrCodeSecondCertification(UseQrCodeSecondCertificationParam param, String faceImage, RxStringListener listener) {
        post("api/qrCode/secondCertification", param, faceImage, listener);
    }

    public void elevate(ElevateParam param, String faceImage, RxStringListener listener) {
        post("api/qrCode/elevate", param, faceImage, listener);
    }

    public void appSecondCertification(AppSecondCertificationParam param, String faceImage, RxStringListener listener) {
        post("api/appSecondCertification", param, faceImage, listener);
    }

    /**
     * 在io线程请求，在主线程回调listener
     */
    private void post(final String path, final Object param, final String faceImage, final RxStringListener listener) {
        // A main-looper Handler made per call serves as the Executor for observeOn.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Nothing is sent until subscribe. Every error reaches the listener as ApiFailedException:
        // server codes pass through, IOException and IllegalArgumentException become
        // HTTP_REQUEST_EXCEPTION, and anything else, such as a reply that is not JSON, becomes
        // HTTP_RESPONSE_EXCEPTION.
        Observable.fromCallable(() -> request(path, param, faceImage))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(mainHandler::post))
                .subscribe(listener::onNext, e -> listener.onError(e instanceof ApiFailedException ? e
                        : e instanceof IOException || e instanceof IllegalArgumentException
                        ? new ApiFailedException(DependMessage.HTTP_REQUEST_EXCEPTION.getCode(), DependMessage.HTTP_REQUEST_EXCEPTION.getMsg())
                        : new ApiFailedException(DependMessage.HTTP_RESPONSE_EXCEPTION.getCode(), DependMessage.HTTP_RESPONSE_EXCEPTION.getMsg())));
    }

    private String request(String path, Object param, String faceImage) throws IOException {
        // param must serialize to a JSON object; faceImage is added beside its fields.
        JSONObject json = (JSONObject) JSON.toJSON(param);
        json.put("faceImage", faceImage);
        byte[] bytes = json.toJSONString().getBytes(StandardCharsets.UTF_8);
        // Only bodies longer than GZipUtils.BUFFER bytes are gzipped, and the compressed flag
        // tells the server how to read data.
        boolean compressed = bytes.length > GZipUtils.BUFFER;
        // Encryption runs after compression, on the raw or gzipped bytes.
        String data = RequestUtil.encrypt(compressed ? GZipUtils.compress(bytes) : bytes);
        // Milliseconds since the epoch, sent as text and signed together with data.
        String timestamp = String.valueOf(System.currentTimeMillis());
        JSONObject datagram = new JSONObject();
        datagram.put("timestamp", timestamp);
        datagram.put("encrypted", ConstUtil.DATAGRAM_ENCRYPTED);
        datagram.put("compressed", compressed ? ConstUtil.DATAGRAM_COMPRESSED : ConstUtil.DATAGRAM_NOT_COMPRESSED);
        datagram.put("data", data);
        // The signature covers the timestamp directly followed by data: for timestamp T and data
        // D, the HMAC input is the text TD.
        datagram.put("sign", EncryptUtil.HMacSHA256Encrypt(timestamp + data, Setting.SIGN_KEY));
        // 地址取自registerApp时按环境设置的REQUEST_URL；未设置时baseUrl无效，按网络异常返回
        DependService service = new Retrofit.Builder().baseUrl(Setting.REQUEST_URL + "/").client(client).build()
                .create(DependService.class);
        // execute blocks until the reply arrives, which post keeps off the main thread.
        Response<ResponseBody> response = service.post(path, RequestUtil.getEncryptXDeviceInfo(),
                RequestBody.create(MediaType.get("application/json; charset=utf-8"), datagram.toJSONString())).execute();
        // Retrofit gives a null body for a non-2xx reply, so such replies end in the
        // response-exception branch of post.
        JSONObject result = JSON.parseObject(response.body().string());
        if (result.getIntValue("code") != ConstUtil.SUCCESS_CODE) {
            // Any code other than SUCCESS_CODE becomes an ApiFailedException with the server's
            // code and msg, and post passes it on unchanged.
            throw new ApiFailedException(result.getIntValue("code"), result.getString("msg"));
        }
        String resultData = result.getString("data");
        // Null data turns into "" because fromCallable may not emit null; listeners read "" as no
        // data.
        return resultData == null ? "" : resultData;
    }
}
