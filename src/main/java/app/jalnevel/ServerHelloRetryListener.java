/*
 * Resends the server hello after a token refresh, using the parent callback's saved key,
 * clientHello and identity fields. A refresh failure goes to the original listener unchanged.
 */
package app.jalnevel;

import com.byzk.cloudsignsdk.retrofit.OnLoadingListener;
import com.byzk.cloudsignsdk.vo.ResultVO;

public class ServerHelloRetryListener implements OnLoadingListener {
    public final ServerHelloCallback parent;
    public ServerHelloRetryListener(ServerHelloCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onComplete(ResultVO resultVO) {
        parent.service.getServerHello(parent.key, parent.clientHello, parent.userType, parent.phone, parent.taxpayerCode, parent.pin, parent.listener);
    }
    @Override
    public void onFailure(String errCode) {
        parent.listener.onFailure(errCode);
    }
}
