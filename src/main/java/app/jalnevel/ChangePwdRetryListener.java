package app.jalnevel;

import com.byzk.cloudsignsdk.retrofit.OnLoadingListener;
import com.byzk.cloudsignsdk.vo.ResultVO;

/**
 * Sends changePwd again after a token refresh. It passes oldPwd then newPwd in changePwd's own
 * order, which differs from the callback constructor's order. A token failure goes to the original
 * listener.
 */
public class ChangePwdRetryListener implements OnLoadingListener {
    public final ChangePwdCallback parent;
    public ChangePwdRetryListener(ChangePwdCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onComplete(ResultVO resultVO) {
        parent.service.changePwd(parent.loginId, parent.type, parent.phone, parent.taxpayerCode, parent.oldPwd, parent.newPwd, parent.listener);
    }
    @Override
    public void onFailure(String errCode) {
        parent.listener.onFailure(errCode);
    }
}
