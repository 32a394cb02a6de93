// Stand-in for the cloud-sign SDK's request builder (the SDK isn't served): a command with its data as JSON.
package com.byzk.cloudsignsdk.business.bean;

import com.google.gson.Gson;

public class RequestBean {
    public String command;
    public Data data;

    public static String getJson(String command, Data data) {
        RequestBean bean = new RequestBean();
        bean.command = command;
        bean.data = data;
        return new Gson().toJson(bean);
    }
}
