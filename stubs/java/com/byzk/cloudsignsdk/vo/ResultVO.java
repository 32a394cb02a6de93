// Stand-in for the cloud-sign SDK's result value (the SDK isn't served): the three constructors its callers use.
package com.byzk.cloudsignsdk.vo;

public class ResultVO {
    public String code;
    public String data;
    public int type;

    public ResultVO(String code) {
        this.code = code;
    }

    public ResultVO(String code, String data) {
        this.code = code;
        this.data = data;
    }

    public ResultVO(String code, int type, String data) {
        this(code, data);
        this.type = type;
    }

    @Override
    public String toString() {
        return "ResultVO{code=" + code + ", type=" + type + ", data=" + data + "}";
    }
}
