/*
 * Resumes a certificate application after a token refresh. onComplete calls applyCert again with
 * the parent callback's saved fields and listener; onFailure passes the token error code on to
 * that listener unchanged.
 */
package app.jalnevel;

import com.byzk.cloudsignsdk.retrofit.OnLoadingListener;
import com.byzk.cloudsignsdk.vo.ResultVO;

public class ApplyCertRetryListener implements OnLoadingListener {
    public final ApplyCertCallback parent;
    public ApplyCertRetryListener(ApplyCertCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onComplete(ResultVO resultVO) {
        parent.service.applyCert(parent.userId, parent.userType, parent.phone, parent.taxpayerCode, parent.pin, parent.password, parent.listener);
    }
    @Override
    public void onFailure(String errCode) {
        parent.listener.onFailure(errCode);
    }
}
