/*
 * Sends synchronous HTTP POST requests with OkHttp to the URL given at construction and returns
 * the response body as a string, or null on any failure. The first construction fills three static
 * app codes from IFAAConst and sets a static flag, so later instances skip that step. aliPost
 * picks one of those codes by IFAA process type, sends it in an Authorization header with a random
 * nonce, and posts form fields. post sends a raw JSON body with no extra headers. Both calls block
 * the calling thread, so they belong off the Android main thread.
 */
package com.meltavan.yyyfb.depend.sdk.ifaa.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.meltavan.yyyfb.depend.sdk.ifaa.IFAAConst;
import com.valmeza.core.utils.MyLog;
import com.valmeza.ifaa.constants.Common;

import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPClient {
    private String url;
    private Context context;
    private static String IFAA_CODE;
    private static String MNO_CODE;
    private static String SMS_CODE;
    private static boolean isInit = false;

    public HTTPClient(Context context, String url) {
        this.context = context;
        this.url = url;
        // The codes are static and shared by all instances, so only the first construction loads
        // them.
        if (isInit) return;
        try {
            // A NameNotFoundException here skips the three code assignments, and isInit is set
            // afterwards either way.
            context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            IFAA_CODE = IFAAConst.SIMPLE_IFAA_CODE;
            MNO_CODE = IFAAConst.MNO_IFAA_CODE;
            SMS_CODE = IFAAConst.SMS_IFAA_CODE;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        isInit = true;
    }

    //阿里
    public String aliPost(Common.IFAAProcess eventOrigin, String requestData) {
        // The process type picks both the app code and the form fields. The MNO type sends appId
        // under the name cAppId. An unmatched type or a JSONException leaves formBody null, and
        // then nothing is sent and null is returned.
        String code = null;
        FormBody formBody = null;
        if (eventOrigin == Common.IFAAProcess.IFAA_SIMPLE) {
            code = IFAA_CODE;
            formBody = new FormBody.Builder()
                    .add("ifaaMsg", requestData)
                    .build();
        } else if (eventOrigin == Common.IFAAProcess.IFAA_MNO) {
            code = MNO_CODE;
            try {
                JSONObject json = new JSONObject(requestData);
                formBody = new FormBody.Builder()
                        .add("accessCode", json.getString("accessCode"))
                        .add("cAppId", json.getString("appId"))
                        .add("authCode", json.getString("authCode"))
                        .add("ifaaMsg", json.getString("ifaaMsg"))
                        .build();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (eventOrigin == Common.IFAAProcess.IFAA_SMS) {
            code = SMS_CODE;
            try {
                JSONObject json = new JSONObject(requestData);
                formBody = new FormBody.Builder()
                        .add("ifaaMsg", json.getString("ifaaMsg"))
                        .add("requestId", json.getString("requestId"))
                        .build();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (formBody == null) {
            return null;
        }

        // A new client is built for each call, and retryOnConnectionFailure lets OkHttp retry when
        // the connection fails.
        OkHttpClient httpClient = new OkHttpClient.Builder().retryOnConnectionFailure(true).build();
        Request.Builder builder = new Request.Builder().url(url);
        // Every branch that builds a form body also sets code, so the header carries the app code
        // that matches the process type.
        builder.addHeader("Authorization", "APPCODE " + code);  //header除contenttype
        // A new random UUID per request gives each call a distinct nonce.
        builder.addHeader("X-Ca-Nonce", UUID.randomUUID().toString());  //header除contenttype
        builder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        builder.post(formBody);
        Request request = builder.build();
        String result = null;
        try (Response response = httpClient.newCall(request)
                    .execute()) {
            // Besides 2xx responses, status 598 also has its body read and returned; any other
            // status leaves result null.
            if (response.isSuccessful() || response.code() == 598) {
                // The body is read inside try-with-resources, so the response is closed only after
                // string() has consumed it.
                result = response.body().string();
                MyLog.debug("header:" + response.headers().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning from finally means any exception, including one raised while reading the
            // body, ends as a null result instead of propagating.
            return result;
        }
    }

    public String post(String body) {
        String result = null;
        // The body goes out as UTF-8 JSON; only a 2xx response returns its body, and every other
        // outcome returns null.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody reqBody = RequestBody.create(JSON, body);
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .post(reqBody)
                .build();

        try (Response response = httpClient.newCall(request)
                    .execute()) {
            if (response.isSuccessful()) {
                result = response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return result;
        }
    }

}
