// Stand-in for the cloud-sign SDK's certificate request envelope (the SDK isn't served); the answer comes back in it too.
package com.byzk.cloudsignsdk.business.bean;

public class RequestApplyCert {
    public DataInfo Data;
    public SignVInfo SignV;

    public RequestApplyCert(DataInfo data, SignVInfo signV) {
        this.Data = data;
        this.SignV = signV;
    }
}
