package app.net;

import cn.hutool.core.util.StrUtil;

import com.byzk.cloudsignsdk.business.bean.CertRequest;
import com.byzk.cloudsignsdk.business.bean.ResponseToken;
import com.meltavan.yyyfb.depend.sdk.util.EncryptUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import app.common.ConfigStore;

/**
 * The cloud-sign server's HTTP interface and the client's keyed encoding of a pin.
 */
public class CryptoUtil {
    // Every request carries the stored token, if there is one, in the "token" header.
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(chain -> {
        Request.Builder request = chain.request().newBuilder();
        String token = ConfigStore.get("token");
        if (!StrUtil.isEmpty(token)) {
            request.header("token", token);
        }
        return chain.proceed(request.build());
    }).build();

    public interface CloudSignApi {
        @POST("GenCert")
        Call<Object> genCert(@Body RequestBody body);

        // login, changePwd, certinfo and getCert, told apart by the body's command
        @POST("api")
        Call<CertRequest> post(@Body RequestBody body);

        @POST("token")
        Call<ResponseToken> token(@Body RequestBody body);

        @POST("serverHello")
        Call<ResponseToken> serverHello(@Body RequestBody body);

        @POST("serverAuth")
        Call<ResponseToken> serverAuth(@Body RequestBody body);

        @POST("sendAutograph")
        Call<ResponseToken> sendAutograph(@Body RequestBody body);
    }

    public static CloudSignApi service(String address) {
        return new Retrofit.Builder().baseUrl(address.endsWith("/") ? address : address + "/").client(CLIENT)
                .addConverterFactory(GsonConverterFactory.create()).build().create(CloudSignApi.class);
    }

    /**
     * The pin keyed with the userId (HMAC-SHA256, hex), sent as the token password in place of the pin.
     */
    public static String encrypt(String pin, String userId) {
        return EncryptUtil.HMacSHA256Encrypt(pin, userId);
    }
}
