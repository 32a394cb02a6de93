/*
 * Repeats a certificate-info query after a token refresh. onComplete calls getCertInfo with the
 * parent callback's saved fields and listener; onFailure forwards the token error code unchanged.
 */
package app.jalnevel;

import com.byzk.cloudsignsdk.retrofit.OnLoadingListener;
import com.byzk.cloudsignsdk.vo.ResultVO;

public class CertInfoRetryListener implements OnLoadingListener {
    public final CertInfoCallback parent;

    public CertInfoRetryListener(CertInfoCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete(ResultVO resultVO) {
        parent.service.getCertInfo(parent.loginId, parent.type, parent.phone, parent.taxpayerCode, parent.pin, parent.listener);
    }

    @Override
    public void onFailure(String errCode) {
        parent.listener.onFailure(errCode);
    }
}
