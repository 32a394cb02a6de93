/*
 * Exercises IscJcrypt's text codecs, its decrypt status codes and the deviceHandle that decrypt
 * and closeDevice share, opening a soft device through the static Crypt_OpenDevice first.
 */
package isc.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.hutool.core.codec.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class IscJcryptTest {
    /**
     * JUnit builds a new test object per test method, so each test starts with a fresh IscJcrypt.
     */
    private final IscJcrypt crypt = new IscJcrypt();

    @Test
    public void decodeBytes() {
        assertNull(crypt.decodeBytes(null, 0, 1, 16));
        // The offset lies past the one-byte array, so the result is null.
        assertNull(crypt.decodeBytes(new byte[]{1}, 1, 5, 16));
        assertEquals("ab", crypt.decodeBytes("abc".getBytes(), 0, 2, 0));
        // From offset 1, bytes 10 and -1 become upper-case "0A" and "FF"; a length running past
        // the array's end still gives a result.
        assertEquals("0AFF", crypt.decodeBytes(new byte[]{0, 10, -1}, 1, 9, 16));
        assertNull(crypt.decodeBytes(new byte[]{1}, 0, 1, 7));
    }

    @Test
    public void decodeByAlgorithm() {
        byte[] bytes = {-5, -1, 1};
        // Bytes FB FF 01 split into the 6-bit groups 62, 63, 60 and 1, which are "+/8B" in
        // standard Base64; 0x00410000 gives the URL-safe "-_8B".
        assertEquals("+/8B", crypt.decodeByAlgorithm(bytes, 3, 0x00400000));
        assertEquals("-_8B", crypt.decodeByAlgorithm(bytes, 3, 0x00410000));
        assertEquals("FBFF", crypt.decodeByAlgorithm(bytes, 2, 0x00070000));
        crypt.defaultAlgorithm = 64;
        // Algorithm 0 falls back to defaultAlgorithm, here 64, so the output is standard Base64.
        assertEquals("+/8B", crypt.decodeByAlgorithm(bytes, 3, 0));
    }

    @Test
    public void encodeToBytes() {
        assertNull(crypt.encodeToBytes(null, 16));
        assertArrayEquals("hi".getBytes(), crypt.encodeToBytes("hi", 0));
        // Selector -1 detects the format: hex, URL-safe Base64, or the raw bytes when neither
        // fits.
        assertArrayEquals(new byte[]{10, -1}, crypt.encodeToBytes("0aff", -1));
        assertArrayEquals(new byte[]{-5, -1, 1}, crypt.encodeToBytes("-_8B", -1));
        assertArrayEquals("hi!".getBytes(), crypt.encodeToBytes("hi!", -1));
        // "g" is not a hex digit, so the result is null and errorCode is 4.
        assertNull(crypt.encodeToBytes("0g", 16));
        assertEquals(4, crypt.errorCode);
    }

    @Test
    public void decryptAndCloseDevice() {
        assertEquals(9, crypt.decrypt(""));
        assertEquals("协同解密--empty parameter", crypt.errorMessage);
        // No device is open yet, so decrypt returns 1 and result stays null.
        assertEquals(1, crypt.decrypt("AAEC"));
        assertNull(crypt.result);

        int[] handle = new int[1];
        byte[] name = "test-device".getBytes();
        assertEquals(0, IscJcrypt.Crypt_OpenDevice(handle, name, "1234", name.length, crypt.mode));
        crypt.deviceHandle = handle[0];
        byte[] plain = "签名数据".getBytes(StandardCharsets.UTF_8);
        byte[] cipher = new byte[plain.length];
        // the soft device's scheme is its own inverse, so its decrypt also makes the cipher text
        IscJcrypt.Crypt_PrivateDecrypt(handle[0], plain, plain.length, 1, cipher, new int[]{cipher.length});
        assertEquals(0, crypt.decrypt(Base64.encode(cipher)));
        assertEquals("签名数据", crypt.result);

        assertEquals(0, crypt.closeDevice());
        assertEquals("关闭加密设备--success", crypt.errorMessage);
        assertEquals(0, crypt.deviceHandle);
        // With deviceHandle at 0, decrypt returns 1, and result keeps the last successful text.
        assertEquals(1, crypt.decrypt(Base64.encode(cipher)));
        assertEquals("签名数据", crypt.result);

        crypt.deviceHandle = handle[0];
        // Closing an already closed handle returns 1 but still zeroes deviceHandle.
        assertEquals(1, crypt.closeDevice());
        assertEquals(0, crypt.deviceHandle);
    }
}
