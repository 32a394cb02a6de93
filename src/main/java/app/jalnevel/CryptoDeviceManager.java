package app.jalnevel;

import java.nio.charset.StandardCharsets;

import isc.auth.client.AuthException;
import isc.crypt.IscJcrypt;

/**
 * The user's crypto device, through IscJcrypt. openDevice makes the shared instance, open() opens
 * the device and writeCert stores a certificate on it. getInstance makes an unopened one when there
 * is none, whose device refuses the write.
 */
public class CryptoDeviceManager {
    public static CryptoDeviceManager instance;
    public final IscJcrypt crypt = new IscJcrypt();
    private final String deviceName;
    private final String pin;

    private CryptoDeviceManager(String deviceName, String pin) {
        this.deviceName = deviceName;
        this.pin = pin;
    }

    /**
     * The device is named by userId and deviceCode; open() opens it with pin.
     */
    public static CryptoDeviceManager openDevice(String userId, String deviceCode, String pin) {
        instance = new CryptoDeviceManager(userId + "_" + deviceCode, pin);
        return instance;
    }

    public static CryptoDeviceManager getInstance() {
        if (instance == null) {
            instance = new CryptoDeviceManager(null, null);
        }
        return instance;
    }

    /**
     * Returns 0 when the device is opened, else the device's error code.
     */
    public int open() {
        int[] handle = new int[1];
        byte[] name = deviceName.getBytes(StandardCharsets.UTF_8);
        int code = IscJcrypt.Crypt_OpenDevice(handle, name, pin, name.length, crypt.mode);
        if (code == 0) {
            crypt.deviceHandle = handle[0];
        }
        return code;
    }

    public void writeCert(int type, String cert) throws AuthException {
        byte[] bytes = cert.getBytes(StandardCharsets.UTF_8);
        int code = IscJcrypt.Crypt_WriteCert(crypt.deviceHandle, type, bytes, bytes.length);
        if (code != 0) {
            crypt.loadErrorMessage(code);
            throw new AuthException(code, crypt.errorMessage);
        }
    }
}
