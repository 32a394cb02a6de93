// Stand-in for the cloud-sign SDK's result codes (the SDK isn't served): every constant the client uses,
// with codes and messages of this stand-in's own.
package com.byzk.cloudsignsdk.common;

public enum ResultEnum {
    SUCCESS("0", "success"),
    APPLY_CERT_ADDRESS_EMPTY("1001", "server address is empty"),
    APPLY_CERT_NETWORK_ERROR_LOGIN("1002", "login: network error"),
    APPLY_CERT_BAD_GATEWAY_LOGIN("1003", "login: bad gateway"),
    APPLY_CERT_NETWORK_ERROR_APPLY_CERT("1004", "apply cert: network error"),
    APPLY_CERT_BAD_GATEWAY_APPLY_CERT("1005", "apply cert: bad gateway"),
    APPLY_CERT_SERVICE_API_APPLY_CERT_ERROR("1006", "apply cert: server refused"),
    APPLY_CERT_CRYPT_API_OPEN_DEVICE_ERROR("1007", "apply cert: open device failed"),
    APPLY_CERT_CRYPT_API_WRITE_CERT_ERROR("1008", "apply cert: write cert failed"),
    CHANGE_PWD_ADDRESS_EMPTY("1101", "change password: server address is empty"),
    CHANGE_PWD_NETWORK_ERROR("1102", "change password: network error"),
    CHANGE_PWD_BAD_GATEWAY("1103", "change password: bad gateway"),
    CHANGE_PIN_SERVICE_API_CHANGE_PWD_ERROR("1104", "change password: server refused"),
    GET_CERT_INFO_ADDRESS_EMPTY("1201", "cert info: server address is empty"),
    GET_CERT_INFO_NETWORK_ERROR("1202", "cert info: network error"),
    GET_CERT_INFO_BAD_GATEWAY("1203", "cert info: bad gateway"),
    GET_CERT_INFO_SERVICE_API_GET_CERT_INFO_ERROR("1204", "cert info: server refused"),
    DOWNLOAD_CERT_ADDRESS_EMPTY("1301", "download cert: server address is empty"),
    DOWNLOAD_CERT_NETWORK_ERROR("1302", "download cert: network error"),
    DOWNLOAD_CERT_BAD_GATEWAY("1303", "download cert: bad gateway"),
    DOWNLOAD_CERT_SERVICE_API_DOWNLOAD_CERT_ERROR("1304", "download cert: server refused"),
    DOWNLOAD_CERT_CRYPT_API_WRITE_CERT_ERROR("1305", "download cert: write cert failed"),
    GET_TOKEN_ADDRESS_EMPTY("1401", "token: server address is empty"),
    GET_TOKEN_NETWORK_ERROR("1402", "token: network error"),
    GET_TOKEN_BAD_GATEWAY("1403", "token: bad gateway"),
    GET_TOKEN_SERVER_API_ERROR("1404", "token: server refused"),
    GET_TOKEN_HEADER_EMPTY("1405", "token: certNumber header missing"),
    RESOLVING_SCAN_ADDRESS_EMPTY_V1("1501", "scan: server address is empty"),
    RESOLVING_SCAN_SERVER_HELLO_NETWORK_ERROR_V1("1502", "server hello: network error"),
    RESOLVING_SCAN_SERVER_HELLO_BAD_GATEWAY_V1("1503", "server hello: bad gateway"),
    RESOLVING_SCAN_SERVER_API_SERVER_HELLO_ERROR("1504", "server hello: server refused"),
    RESOLVING_SCAN_SERVER_AUTH_NETWORK_ERROR_V1("1505", "server auth: network error"),
    RESOLVING_SCAN_SERVER_AUTH_BAD_GATEWAY_V1("1506", "server auth: bad gateway"),
    RESOLVING_SCAN_SERVER_API_SERVER_AUTH_ERROR("1507", "server auth: server refused"),
    RESOLVING_SCAN_SET_VALUE_NETWORK_ERROR_V1("1508", "send autograph: network error"),
    RESOLVING_SCAN_SET_VALUE_BAD_GATEWAY_V1("1509", "send autograph: bad gateway"),
    RESOLVING_SCAN_SERVER_API_SEND_AUTOGRAPH_ERROR("1510", "send autograph: server refused");

    private final String code;
    private final String msg;

    ResultEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
