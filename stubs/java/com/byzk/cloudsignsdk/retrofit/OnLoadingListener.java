// Stand-in for the cloud-sign SDK's listener interface (the SDK isn't served): the members its callers use.
package com.byzk.cloudsignsdk.retrofit;

import com.byzk.cloudsignsdk.vo.ResultVO;

public interface OnLoadingListener {
    void onComplete(ResultVO resultVO);

    void onFailure(String errCode);
}
