/*
 * Resends a signature upload after a token refresh, using the parent callback's saved key,
 * loginId, signature and identity fields. A refresh failure is passed to the original listener
 * unchanged.
 */
package app.jalnevel;

import com.byzk.cloudsignsdk.retrofit.OnLoadingListener;
import com.byzk.cloudsignsdk.vo.ResultVO;

public class SendAutographRetryListener implements OnLoadingListener {
    public final SendAutographCallback parent;
    public SendAutographRetryListener(SendAutographCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onComplete(ResultVO resultVO) {
        parent.service.sendAutograph(parent.key, parent.loginId, parent.signature, parent.userType, parent.phone, parent.taxpayerCode, parent.pin, parent.listener);
    }
    @Override
    public void onFailure(String errCode) {
        parent.listener.onFailure(errCode);
    }
}
