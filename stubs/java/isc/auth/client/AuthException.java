// Stand-in for the crypto device client's exception (not served): carries the device's native error code.
package isc.auth.client;

public class AuthException extends Exception {
    private final int code;

    public AuthException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
