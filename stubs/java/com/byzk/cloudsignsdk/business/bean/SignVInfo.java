// Stand-in for the cloud-sign SDK's signature block of a certificate request (the SDK isn't served).
package com.byzk.cloudsignsdk.business.bean;

public class SignVInfo {
    public String signAlg;
    public String signValue;
    public String cert;

    public SignVInfo(String signAlg, String signValue, String cert) {
        this.signAlg = signAlg;
        this.signValue = signValue;
        this.cert = cert;
    }
}
