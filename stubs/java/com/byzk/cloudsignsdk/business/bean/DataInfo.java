// Stand-in for the cloud-sign SDK's certificate request/answer data (the SDK isn't served): request fields
// as JalneVelService sets them, answer fields as the callbacks read them.
package com.byzk.cloudsignsdk.business.bean;

public class DataInfo {
    public String command;
    public String companyId;
    public String userId;
    public String keyLen;
    public String keyType;
    public String udid;
    public String operCode_dx;
    public String mmsf_dx;
    public String appId;
    public String result;
    public String msg;
    public ResponseInfo responseInfo;

    public static class ResponseInfo {
        public String cert;
    }
}
