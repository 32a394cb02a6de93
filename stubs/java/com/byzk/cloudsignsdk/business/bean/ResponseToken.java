// Stand-in for the cloud-sign SDK's token/handshake response bean (the SDK isn't served).
package com.byzk.cloudsignsdk.business.bean;

public class ResponseToken {
    public int code;
    public String message;
    public String data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
