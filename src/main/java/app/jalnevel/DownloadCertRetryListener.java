/*
 * Resends a certificate download once a token refresh succeeds, using the parent callback's saved
 * loginId, identity fields and password. A failed refresh passes its error code straight to the
 * original listener.
 */
package app.jalnevel;

import com.byzk.cloudsignsdk.retrofit.OnLoadingListener;
import com.byzk.cloudsignsdk.vo.ResultVO;

public class DownloadCertRetryListener implements OnLoadingListener {
    public final DownloadCertCallback parent;
    public DownloadCertRetryListener(DownloadCertCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onComplete(ResultVO resultVO) {
        parent.service.downloadCert(parent.loginId, parent.userType, parent.phone, parent.taxpayerCode, parent.password, parent.listener);
    }
    @Override
    public void onFailure(String errCode) {
        parent.listener.onFailure(errCode);
    }
}
