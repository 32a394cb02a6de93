package app.jalnevel;

import com.byzk.cloudsignsdk.retrofit.OnLoadingListener;
import com.byzk.cloudsignsdk.vo.ResultVO;

/**
 * Calls login again after a token refresh, with the original password and listener. A token
 * failure is passed on unchanged.
 */
public class LoginRetryListener implements OnLoadingListener {
    public final LoginCallback parent;
    public LoginRetryListener(LoginCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onComplete(ResultVO resultVO) {
        parent.service.login(parent.loginId, parent.type, parent.phone, parent.taxpayerCode, parent.password, parent.listener);
    }
    @Override
    public void onFailure(String errCode) {
        parent.listener.onFailure(errCode);
    }
}
