// Stand-in for the device's IFAA TEE authenticator (a device, not available here). A plain device:
// the public fields say what it supports and how the next process() ends; 100 signs the message.
package com.ifaa.sdk.auth;

import com.ifaa.sdk.auth.message.AuthenticatorMessage;
import com.ifaa.sdk.auth.message.AuthenticatorResponse;

import java.security.MessageDigest;
import java.util.UUID;

public class Authenticator {
    public boolean supported = true;
    public boolean enrolled = true;
    public String deviceId = UUID.randomUUID().toString();
    /** TEE result code of the next process(): 100 matched, 102 canceled, 103 failed, 113 timeout ... */
    public int result = 100;
    public String errorMessage;
    /** When set, the next process() waits for input after status 1, until cancel() ends it with 102. */
    public boolean waitForInput = false;
    private volatile AuthenticatorCallback waiting;

    public boolean isSupported() {
        return supported;
    }

    public boolean hasEnrolled() {
        return enrolled;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** Waiting for input, then the result as a status, then the answer, all on the caller's thread. */
    public void process(AuthenticatorMessage message, AuthenticatorCallback callback) {
        if (waitForInput) {
            waiting = callback;
            callback.onStatus(1);
            return;
        }
        callback.onStatus(1);
        callback.onStatus(result);
        String data = result == 100 ? sign(deviceId, message.getData()) : null;
        callback.onResult(new AuthenticatorResponse(result, data, result == 100 ? null : errorMessage));
    }

    /** Ends a process() that waits for input: the answer is 102, canceled. */
    public void cancel() {
        AuthenticatorCallback callback = waiting;
        waiting = null;
        if (callback != null) {
            callback.onResult(new AuthenticatorResponse(102, null, errorMessage));
        }
    }

    /** What the device answers for a server message: SHA-256 over device id and message, in hex. */
    public static String sign(String deviceId, String message) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest((deviceId + "|" + message).getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
