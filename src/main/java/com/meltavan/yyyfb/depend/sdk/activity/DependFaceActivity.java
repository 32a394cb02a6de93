/*
 * Base page for every face-checked request: a tap on the capture button takes a face, encodes it
 * as a Base64 JPEG and hands it to the subclass's request. The listener passed along leads to a
 * single respond call, which builds the DependResult, gives it to CredibleAuthSDK and closes the
 * page. The button's enabled state also marks whether a request is still running, and
 * onBackPressed checks it.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.meltavan.yyyfb.depend.sdk.R;
import com.meltavan.yyyfb.depend.sdk.core.CredibleAuthSDK;
import com.meltavan.yyyfb.depend.sdk.core.DependResult;
import com.meltavan.yyyfb.depend.sdk.enumeration.DependMessage;
import com.meltavan.yyyfb.depend.sdk.retrofit2.RxStringListener;
import com.meltavan.yyyfb.depend.sdk.retrofit2.exception.ApiFailedException;
import com.meltavan.yyyfb.depend.sdk.stub.FaceCamera;
import com.meltavan.yyyfb.depend.sdk.util.StringUtil;

import java.io.ByteArrayOutputStream;

/**
 * 人脸采集后提交请求的页面：点击开始检测采集人脸，把Base64的JPEG交给request；
 * 每个页面只回调一次结果，采集前返回为LIVE_DETECT_CANCEL，采集为空为LIVE_DETECT_RESULT_NULL。
 */
public abstract class DependFaceActivity<T> extends Activity {
    /**
     * Type the server's data is parsed into; its no-argument constructor also supplies the data
     * when the server sends none.
     */
    private final Class<T> resultClass;
    private boolean responded;

    DependFaceActivity(Class<T> resultClass) {
        this.resultClass = resultClass;
    }

    /**
     * 以页面的param和采集的人脸发起请求
     */
    abstract void request(String faceImage, RxStringListener listener);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.depend_activity_face);
        final Button capture = findViewById(R.id.depend_face_capture);
        capture.setOnClickListener(v -> {
            Bitmap face = FaceCamera.capture(this);
            // No face from the camera ends the page at once with LIVE_DETECT_RESULT_NULL.
            if (face == null) {
                respond(DependMessage.LIVE_DETECT_RESULT_NULL.getCode(), DependMessage.LIVE_DETECT_RESULT_NULL.getMsg(), null);
                return;
            }
            // Disabling the button blocks a second capture and tells onBackPressed that a request
            // is running, so back is then ignored.
            capture.setEnabled(false);
            ((TextView) findViewById(R.id.depend_face_tip)).setText(R.string.depend_face_waiting);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            face.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // NO_WRAP keeps the Base64 text on one line for the JSON body.
            request(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP), new RxStringListener() {
                @Override
                public void onNext(String s) {
                    // ApiManage sends an empty string when the server returned no data; respond
                    // then fills in a new resultClass instance.
                    respond(DependMessage.SUCCESS.getCode(), DependMessage.SUCCESS.getMsg(),
                            StringUtil.isEmpty(s) ? null : JSON.parseObject(s, resultClass));
                }

                @Override
                public void onError(Throwable e) {
                    // ApiManage wraps every error in ApiFailedException before calling onError,
                    // which this cast relies on.
                    respond(((ApiFailedException) e).getCode(), e.getMessage(), null);
                }
            });
        });
    }

    @Override
    public void onBackPressed() {
        // Since super is not called, back closes the page only while the button is enabled, that
        // is before capture; during a request it does nothing.
        if (findViewById(R.id.depend_face_capture).isEnabled()) {
            respond(DependMessage.LIVE_DETECT_CANCEL.getCode(), DependMessage.LIVE_DETECT_CANCEL.getMsg(), null);
        }
    }

    private void respond(int code, String msg, T data) {
        // Only the first result is delivered, even if a tap, back and a late callback all arrive.
        if (responded) {
            return;
        }
        responded = true;
        DependResult<T> dependResult = new DependResult<>();
        dependResult.code = code;
        dependResult.msg = msg;
        try {
            dependResult.data = data != null ? data : resultClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CredibleAuthSDK.getInstance().response(dependResult);
        finish();
    }
}
