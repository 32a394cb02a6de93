// Stand-in for the IFAA TEE SDK's authenticator callback (outside SDK, not available here).
package com.ifaa.sdk.auth;

import com.ifaa.sdk.auth.message.AuthenticatorResponse;

public interface AuthenticatorCallback {
    void onStatus(int code);

    void onResult(AuthenticatorResponse response);
}
