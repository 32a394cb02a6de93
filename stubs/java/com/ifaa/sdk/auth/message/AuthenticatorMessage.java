// Stand-in for the IFAA TEE SDK's request message to the authenticator (outside SDK, not available here).
package com.ifaa.sdk.auth.message;

public class AuthenticatorMessage {
    private final int type;
    private final int version;
    private String data;
    private String userId;
    private String transType;

    public AuthenticatorMessage(int type, int version) {
        this.type = type;
        this.version = version;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }
}
