/*
 * Wraps native cryptographic-device routines, loaded from three native libraries when the class
 * initializes, and adds instance helpers that keep the latest status in public fields. closeDevice
 * and decrypt each call a native routine and store its return code in errorCode. They then fill
 * errorMessage through loadErrorMessage and prefix it with the operation's name. decrypt also puts
 * the plaintext in result. deviceHandle is shared state: decrypt uses it and closeDevice resets it
 * to zero. The encode and decode helpers convert between strings and bytes, using the platform
 * default charset for type 0 and the native string converters for other types.
 */
package isc.crypt;

import cn.hutool.core.codec.Base64Decoder;

import java.nio.charset.StandardCharsets;

/**
 * 国密安全控件调用api
 */
public class IscJcrypt {

  // 加载原生库
  static {
    // The libraries load once, during class initialization, before any native method here can be
    // called.
    try {
      System.loadLibrary("IscJcryptApi");
      System.loadLibrary("CryptApi");
      System.loadLibrary("msskf");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static native int Crypt_GetErrorMsg(int errorCode, byte[] errorMsg, int iLen);

  public static native int Crypt_AlgNameToAlgId(String szAlgName, int[] iAlgId);

  public static native int Crypt_CloseDevice(int uiDeviceHandle);

  public static native int Crypt_OpenDevice(int[] uiDeviceHandle, byte[] szDeviceName,
      String szUserPin, int iLen, int iMode);

  public static native int Crypt_ChangePin(int uiDeviceHandle, String szOldPin, String szNewPin);

  public static native int Crypt_WriteCert(int uiDeviceHandle, int iType, byte[] cert, int iLen);

  public static native int Crypt_Login(int deviceHandle, String szUserPin);

  public static native int Crypt_GenKeyPair(int uiDeviceHandle, int iAlgId, byte[] pubKey,
      int[] pPubKeylen, byte[] privKey, int[] pPrivKeylen);

  public static native int Crypt_SetProvParam(int uiDeviceHandle, int iProviderId, byte[] pData,
      int uiLen, int iIsInit);

  public static native int Crypt_SignData(int hObjectHandle, byte[] pbData, int iLen, int iHashAlg,
      byte[] pbId, int iIdLen, byte[] pbSignData, int[] iSignLen);

  public static native int Crypt_VerifySignedData(int hObjectHandle, byte[] pbData, int iLen,
      int iHashAlg, byte[] pbId, int iIdLen,
      byte[] pbSignData, int iSignLen);

  public static native int Crypt_PublicEncrypt(int hObjectHandle, byte[] pbData, int uiDataLen,
      int iAlgId, byte[] pbId, int[] uiIdLen, byte[] pbEncryptedData, int modle);

  public static native int Crypt_PrivateDecrypt(int hObjectHandle, byte[] pbEncryptedData,
      int iEncryptedLen, int iAlgId, byte[] pbDataByte, int[] puiDataSize);

  public static native int Crypt_GetStringType(String pStr);

  public static native int Crypt_StringToBinary(String pStr, int iStrLen, int iType, byte[] pbDataByte,
      int[] puiDataSize);

  public static native int Crypt_BinaryToString(byte[] pbData, int uiDataLen, int iType,
      byte[] pStr, int[] puiStrSize);

  public static native void setSkfRootpath(String rootpath);

  public static native void setUserdat(String userdat);

  public final native int HexStringToByteArray(String hexstr, byte[] bytes, int len);

  public static native int Crypt_ClientHello(int iDeviceHandle, int iFormat,
      byte[] pbData, int[] uiDataLen);

  public static native int Crypt_ClientAuth(int iDeviceHandle, byte[] pbData,
      int uiDataLen, byte[] pbInfor, int[] uiInforLen);

  public static native String ByteToHexString(byte[] by, int bysize);

  /**
   * Returns null for a null or empty array, or when the clipped length is zero. len is clipped so
   * the copy stops at the array's end: with 10 bytes, offset 4 and len 8, len becomes 6. Type 0
   * decodes with the platform default charset. Other types go to Crypt_BinaryToString with an
   * output buffer of len*3+10 bytes, so 6 bytes give 28. The size it writes back sets the string's
   * length, and a nonzero code returns null.
   */
  public String decodeBytes(byte[] bytes, int offset, int len, int type) {
    if (bytes == null || bytes.length == 0) {
      return null;
    }
    if (len + offset > bytes.length) {
      len = bytes.length - offset;
    }
    String ret = null;
    if (len == 0) {
      return null;
    }
    byte[] extract = new byte[len];
    System.arraycopy(bytes, offset, extract, 0, len);
    if (type == 0) {
      try {
        ret = new String(extract);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      int[] size = new int[1];
      size[0] = len * 3 + 10;
      byte[] out = new byte[size[0]];
      int code = Crypt_BinaryToString(extract, len, type, out, size);
      if (code != 0) {
        return ret;
      }
      ret = new String(out, 0, size[0]);
    }
    return ret;
  }

  /**
   * The algorithm is read from bits 16 to 23, so 0x00410000 gives 65. A zero there falls back to
   * defaultAlgorithm.
   */
  public final String decodeByAlgorithm(byte[] bytes, int len, int algorithm) {
    int alg = (algorithm >> 16) & 0xff;
    if (alg == 0) {
      alg = defaultAlgorithm;
    }
    // Only 64 and 65 pass through; any other value decodes as type 16. The first len bytes are
    // decoded.
    if (alg == 64) {
      return decodeBytes(bytes, 0, len, 64);
    } else if (alg == 65) {
      return decodeBytes(bytes, 0, len, 65);
    } else {
      return decodeBytes(bytes, 0, len, 16);
    }
  }

  /**
   * Type -1 asks the native code to detect the string's type, and type 0 returns the
   * default-charset bytes. For other types the output buffer is sized to the string's length and
   * then trimmed to the size the native call reports. A nonzero code is kept in errorCode and
   * gives null.
   */
  public byte[] encodeToBytes(String str, int type) {
    if (str == null) {
      return null;
    }
    if (type == -1) {
      type = Crypt_GetStringType(str);
    }
    if (type == 0) {
      return str.getBytes();
    }
    int[] size = new int[1];
    size[0] = str.length();
    byte[] bytes = new byte[size[0]];
    errorCode = Crypt_StringToBinary(str, str.length(), type, bytes, size);
    if (errorCode != 0) {
      return null;
    }
    byte[] retValue = new byte[size[0]];
    System.arraycopy(bytes, 0, retValue, 0, size[0]);
    return retValue;

  }

  public int[] outLength = new int[1];

  /**
   * result holds the plaintext of the last successful decrypt, while errorCode and errorMessage
   * hold the status of the last call that set them.
   */
  public String result;
  public int errorCode;
  public String errorMessage;

  // skf存放
  public int deviceHandle = 0;

  public int keyAlgId = 544;

  public int hashAlgId = 6;

  public int keyUsage = 1025;

  public int mode = 1;

  /**
   * decodeByAlgorithm uses this when bits 16 to 23 of its algorithm argument are zero.
   */
  public int defaultAlgorithm = 16;

  /**
   * A zero handle counts as already closed and reports code 0. The handle is zeroed even when the
   * native close fails, so later calls do not reuse it.
   */
  public int closeDevice() {
    if (deviceHandle != 0) {
      errorCode = Crypt_CloseDevice(deviceHandle);
    } else {
      errorCode = 0;
    }
    deviceHandle = 0;
    loadErrorMessage(errorCode);
    errorMessage = "关闭加密设备--" + errorMessage;
    return errorCode;
  }

  /**
   * Null or empty input returns code 9 without a native call. Otherwise the Base64 text is decoded
   * and decrypted with deviceHandle, so the device must already be open. The native call gets a
   * 20480-byte buffer and writes the plaintext length into len. That length bounds the copy that
   * is decoded as UTF-8 into result, and on failure result keeps its previous value.
   */
  public int decrypt(String data) {
    byte[] returnbytes = new byte[20480];
    int[] len = new int[1];
    len[0] = 20480;

    if (isNullOrEmpty(data)) {
      errorCode = 9;
      loadErrorMessage(errorCode);
      errorMessage = "协同解密--" + errorMessage;
      return errorCode;
    }
    byte[] encrypted = Base64Decoder.decode(data);
    outLength[0] = encrypted.length + 3000;
    errorCode = Crypt_PrivateDecrypt(deviceHandle,
        encrypted, encrypted.length, 0x00000001, returnbytes, len);
    if (errorCode == 0) {
      byte[] d = new byte[len[0]];
      System.arraycopy(returnbytes, 0, d, 0, len[0]);
      result = new String(d, StandardCharsets.UTF_8);
    }
    loadErrorMessage(errorCode);
    errorMessage = "协同解密--" + errorMessage;
    return errorCode;
  }

  /**
   * The native call fills up to 200 bytes and returns the message length, which is decoded as
   * UTF-8. If decoding throws, errorMessage keeps its previous text.
   */
  public final void loadErrorMessage(int code) {
    byte errorInfo[] = new byte[200];
    int errorSize = Crypt_GetErrorMsg(code, errorInfo, errorInfo.length);
    try {
      errorMessage = new String(errorInfo, 0, errorSize, "utf-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final boolean isNullOrEmpty(String data) {
    return data == null || data.equals("");
  }

}
