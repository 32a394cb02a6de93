/*
 * Links a token refresh back to the extended certificate request. When getToken succeeds, it calls
 * applyCertExtended again with the fields saved in the parent callback; a token failure code goes
 * straight to the original listener.
 */
package app.jalnevel;

import com.byzk.cloudsignsdk.retrofit.OnLoadingListener;
import com.byzk.cloudsignsdk.vo.ResultVO;

public class ApplyCertExtendedRetryListener implements OnLoadingListener {
    public final ApplyCertExtendedCallback parent;
    public ApplyCertExtendedRetryListener(ApplyCertExtendedCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onComplete(ResultVO resultVO) {
        parent.service.applyCertExtended(parent.userId, parent.userType, parent.phone, parent.taxpayerCode, parent.deviceCode, parent.password, parent.pin, parent.listener);
    }
    @Override
    public void onFailure(String errCode) {
        parent.listener.onFailure(errCode);
    }
}
