/*
 * Repeats a certificate management request after a token refresh, passing the parent callback's
 * saved userId, command, identity fields and pin. A refresh failure goes to the original listener
 * unchanged.
 */
package app.jalnevel;

import com.byzk.cloudsignsdk.retrofit.OnLoadingListener;
import com.byzk.cloudsignsdk.vo.ResultVO;

public class ManagerCertRetryListener implements OnLoadingListener {
    public final ManagerCertCallback parent;
    public ManagerCertRetryListener(ManagerCertCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onComplete(ResultVO resultVO) {
        parent.service.managerCert(parent.userId, parent.command, parent.userType, parent.phone, parent.taxpayerCode, parent.pin, parent.listener);
    }
    @Override
    public void onFailure(String errCode) {
        parent.listener.onFailure(errCode);
    }
}
