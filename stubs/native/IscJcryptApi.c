/* Stand-in for the crypto device library behind isc.crypt.IscJcrypt: a soft device held in memory, with only the
   natives that the Java calls: error messages, open/close with a pin (a device's first open sets its pin),
   certificates kept per device and type, a private decrypt (this stand-in's own scheme: the device's name and pin
   are its key, XORed over the data, so it is its own inverse), the type of a string and string<->binary
   conversions for hex (16), base64 (64) and URL-safe base64 without padding (65). */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>

#define MAX_DEVICES 16
#define CERT_TYPES 4
typedef struct {
  char name[128], pin[128];
  int used, opened;
  unsigned char *cert[CERT_TYPES];
  int certLen[CERT_TYPES];
} Device;
static Device devices[MAX_DEVICES];

static const char HEX[] = "0123456789ABCDEF";
static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
static const char B64URL[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

static const char *message(int code) {
  switch (code) {
    case 0: return "success";
    case 1: return "device is not open";
    case 2: return "wrong pin";
    case 3: return "buffer too small";
    case 4: return "bad data or type";
    case 5: return "no free device";
    case 9: return "empty parameter";
    default: return "unknown error";
  }
}

static Device *opened(jint handle) {
  return handle >= 1 && handle <= MAX_DEVICES && devices[handle - 1].opened ? &devices[handle - 1] : NULL;
}

static int value(const char *alphabet, char c) {
  const char *p = c ? strchr(alphabet, c) : NULL;
  return p ? (int) (p - alphabet) : -1;
}

/* Writes in as a string of the type to out; returns its length, or -1 for another type. */
static int encode(const unsigned char *in, int n, int type, char *out) {
  int i, k, o = 0;
  if (type == 16) {
    for (i = 0; i < n; i++) {
      out[o++] = HEX[in[i] >> 4];
      out[o++] = HEX[in[i] & 15];
    }
    return o;
  }
  if (type != 64 && type != 65) return -1;
  const char *a = type == 64 ? B64 : B64URL;
  for (i = 0; i < n; i += 3) {
    unsigned v = in[i] << 16 | (i + 1 < n ? in[i + 1] << 8 : 0) | (i + 2 < n ? in[i + 2] : 0);
    int chars = n - i >= 3 ? 4 : n - i + 1;
    for (k = 0; k < 4; k++) {
      if (k < chars) out[o++] = a[v >> (18 - 6 * k) & 63];
      else if (type == 64) out[o++] = '=';
    }
  }
  return o;
}

/* Reads n chars of the type into out (room for n bytes); returns the byte count, or -1 for bad data or type. */
static int decode(const char *in, int n, int type, unsigned char *out) {
  int i, o = 0, bits = 0;
  unsigned v = 0;
  if (type == 16) {
    if (n % 2) return -1;
    for (i = 0; i < n; i += 2) {
      int h = value(HEX, toupper((unsigned char) in[i])), l = value(HEX, toupper((unsigned char) in[i + 1]));
      if (h < 0 || l < 0) return -1;
      out[o++] = h << 4 | l;
    }
    return o;
  }
  if (type != 64 && type != 65) return -1;
  if (type == 64) {
    if (n % 4) return -1;
    for (i = 0; i < 2 && n > 0 && in[n - 1] == '='; i++) n--;
  }
  if (n % 4 == 1) return -1;
  for (i = 0; i < n; i++) {
    int d = value(type == 64 ? B64 : B64URL, in[i]);
    if (d < 0) return -1;
    v = v << 6 | d;
    bits += 6;
    if (bits >= 8) {
      bits -= 8;
      out[o++] = v >> bits & 0xff;
    }
  }
  return o;
}

/* Copies n bytes to the Java buffer whose room is size[0]; sets size[0] to n. */
static jint give(JNIEnv *env, const void *data, int n, jbyteArray out, jintArray size) {
  jint room;
  (*env)->GetIntArrayRegion(env, size, 0, 1, &room);
  if (n > room || n > (*env)->GetArrayLength(env, out)) return 3;
  (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) data);
  (*env)->SetIntArrayRegion(env, size, 0, 1, &n);
  return 0;
}

JNIEXPORT jint JNICALL Java_isc_crypt_IscJcrypt_Crypt_1GetErrorMsg(JNIEnv *env, jclass cls, jint code, jbyteArray msg, jint len) {
  const char *m = message(code);
  jint n = (jint) strlen(m);
  if (n > len) n = len;
  (*env)->SetByteArrayRegion(env, msg, 0, n, (const jbyte *) m);
  return n;
}

JNIEXPORT jint JNICALL Java_isc_crypt_IscJcrypt_Crypt_1OpenDevice(JNIEnv *env, jclass cls, jintArray handle, jbyteArray name,
    jstring pin, jint len, jint mode) {
  char n[128] = {0};
  int i, free = -1, code = 5;
  if (name == NULL || pin == NULL || len <= 0) return 9;
  if (len > 127 || len > (*env)->GetArrayLength(env, name) || (*env)->GetStringUTFLength(env, pin) > 127) return 4;
  (*env)->GetByteArrayRegion(env, name, 0, len, (jbyte *) n);
  const char *p = (*env)->GetStringUTFChars(env, pin, NULL);
  for (i = 0; i < MAX_DEVICES && !(devices[i].used && strcmp(devices[i].name, n) == 0); i++)
    if (!devices[i].used && free < 0) free = i;
  if (i == MAX_DEVICES && free >= 0) {
    i = free;
    devices[i].used = 1;
    strcpy(devices[i].name, n);
    strcpy(devices[i].pin, p);
  }
  if (i < MAX_DEVICES) {
    code = strcmp(devices[i].pin, p) == 0 ? 0 : 2;
    if (code == 0) {
      jint h = i + 1;
      devices[i].opened = 1;
      (*env)->SetIntArrayRegion(env, handle, 0, 1, &h);
    }
  }
  (*env)->ReleaseStringUTFChars(env, pin, p);
  return code;
}

JNIEXPORT jint JNICALL Java_isc_crypt_IscJcrypt_Crypt_1CloseDevice(JNIEnv *env, jclass cls, jint handle) {
  Device *d = opened(handle);
  if (d == NULL) return 1;
  d->opened = 0;
  return 0;
}

JNIEXPORT jint JNICALL Java_isc_crypt_IscJcrypt_Crypt_1WriteCert(JNIEnv *env, jclass cls, jint handle, jint type, jbyteArray cert, jint len) {
  Device *d = opened(handle);
  if (d == NULL) return 1;
  if (cert == NULL || len <= 0) return 9;
  if (type < 0 || type >= CERT_TYPES || len > (*env)->GetArrayLength(env, cert)) return 4;
  free(d->cert[type]);
  d->cert[type] = malloc(len);
  d->certLen[type] = len;
  (*env)->GetByteArrayRegion(env, cert, 0, len, (jbyte *) d->cert[type]);
  return 0;
}

JNIEXPORT jint JNICALL Java_isc_crypt_IscJcrypt_Crypt_1PrivateDecrypt(JNIEnv *env, jclass cls, jint handle, jbyteArray data,
    jint len, jint alg, jbyteArray out, jintArray size) {
  Device *d = opened(handle);
  int i, nl, pl;
  if (d == NULL) return 1;
  if (data == NULL || len <= 0) return 9;
  if (alg != 1 || len > (*env)->GetArrayLength(env, data)) return 4;
  unsigned char *b = malloc(len);
  (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) b);
  nl = strlen(d->name);
  pl = strlen(d->pin);
  for (i = 0; i < len; i++) b[i] ^= d->name[i % nl] ^ (pl ? d->pin[i % pl] : 0);
  jint code = give(env, b, len, out, size);
  free(b);
  return code;
}

JNIEXPORT jint JNICALL Java_isc_crypt_IscJcrypt_Crypt_1BinaryToString(JNIEnv *env, jclass cls, jbyteArray data, jint len, jint type,
    jbyteArray out, jintArray size) {
  if (data == NULL || len <= 0) return 9;
  if (len > (*env)->GetArrayLength(env, data)) return 4;
  unsigned char *b = malloc(len);
  char *s = malloc(2 * len + 4);
  (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) b);
  int n = encode(b, len, type, s);
  jint code = n < 0 ? 4 : give(env, s, n, out, size);
  free(b);
  free(s);
  return code;
}

JNIEXPORT jint JNICALL Java_isc_crypt_IscJcrypt_Crypt_1StringToBinary(JNIEnv *env, jclass cls, jstring str, jint len, jint type,
    jbyteArray out, jintArray size) {
  if (str == NULL) return 9;
  const char *s = (*env)->GetStringUTFChars(env, str, NULL);
  int n = (int) strlen(s);
  if (len < n) n = len < 0 ? 0 : len;
  unsigned char *b = malloc(n + 1);
  int m = decode(s, n, type, b);
  jint code = m < 0 ? 4 : give(env, b, m, out, size);
  free(b);
  (*env)->ReleaseStringUTFChars(env, str, s);
  return code;
}

/* 16 for hex, 64 for base64, 65 for URL-safe base64, tried in that order; 0 for any other string. */
JNIEXPORT jint JNICALL Java_isc_crypt_IscJcrypt_Crypt_1GetStringType(JNIEnv *env, jclass cls, jstring str) {
  static const int types[] = {16, 64, 65};
  int i, type = 0;
  if (str == NULL) return 0;
  const char *s = (*env)->GetStringUTFChars(env, str, NULL);
  int n = (int) strlen(s);
  unsigned char *b = malloc(n + 1);
  for (i = 0; n > 0 && i < 3 && type == 0; i++)
    if (decode(s, n, types[i], b) >= 0) type = types[i];
  free(b);
  (*env)->ReleaseStringUTFChars(env, str, s);
  return type;
}
