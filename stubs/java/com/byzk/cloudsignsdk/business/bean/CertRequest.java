// Stand-in for the cloud-sign SDK's answer bean for login, changePwd, certinfo and getCert (the SDK isn't served).
package com.byzk.cloudsignsdk.business.bean;

public class CertRequest {
    public String errCode;
    public String msg;
    public Info info;
    public Object cert;

    public static class Info {
        public String cert;
    }
}
