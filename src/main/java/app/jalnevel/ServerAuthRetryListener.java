/*
 * Repeats the server authentication request after a token refresh, using the parent callback's
 * saved key, clientAuthCode, uuid and identity fields. A refresh failure goes to the original
 * listener unchanged.
 */
package app.jalnevel;

import com.byzk.cloudsignsdk.retrofit.OnLoadingListener;
import com.byzk.cloudsignsdk.vo.ResultVO;

public class ServerAuthRetryListener implements OnLoadingListener {
    public final ServerAuthCallback parent;
    public ServerAuthRetryListener(ServerAuthCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onComplete(ResultVO resultVO) {
        parent.service.getServerAuth(parent.key, parent.clientAuthCode, parent.uuid, parent.userType, parent.phone, parent.taxpayerCode, parent.pin, parent.listener);
    }
    @Override
    public void onFailure(String errCode) {
        parent.listener.onFailure(errCode);
    }
}
