// Stand-in for the cloud-sign SDK's request data (the SDK isn't served): the constructors and fields its callers use.
package com.byzk.cloudsignsdk.business.bean;

public class Data {
    public String loginid;
    public String password;
    public String oldPwd;
    public String newPwd;
    public String code;
    public String type;
    public String udid;

    public Data() {
    }

    public Data(String loginid, String password) {
        this.loginid = loginid;
        this.password = password;
    }

    public Data(String loginid, String type, String udid) {
        this.loginid = loginid;
        this.type = type;
        this.udid = udid;
    }

    public Data(String loginid, String oldPwd, String newPwd, String code) {
        this.loginid = loginid;
        this.oldPwd = oldPwd;
        this.newPwd = newPwd;
        this.code = code;
    }
}
