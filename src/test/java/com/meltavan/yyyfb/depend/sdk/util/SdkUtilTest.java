/*
 * Tests the helper utilities. GZipUtils round-trips byte arrays and files: compressing a file
 * writes the path plus EXT and removes the original. A null array gives null, and plain bytes fail
 * to decompress with an IOException. The tests also check that EncryptUtil's HMAC-SHA256 comes out
 * as upper-case hex, that BitmapUtil decodes a Base64 image string and returns null for null, and
 * that ListUtil treats null and empty lists alike.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void gzipRoundTripsBytesAndFilesAndRejectsPlainInput() throws Exception {
        // The text repeats, and the round trip must restore the UTF-8 bytes, multi-byte characters
        // included.
        byte[] text = "压缩 text, 压缩 text, 压缩 text".getBytes(StandardCharsets.UTF_8);
        byte[] packed = GZipUtils.compress(text);
        // 0x1f is the first byte of every GZIP stream; the & 0xff makes the signed Java byte
        // comparable to that value.
        assertEquals(0x1f, packed[0] & 0xff);
        assertArrayEquals(text, GZipUtils.decompress(packed));

        File file = tmp.newFile("data.txt");
        Files.write(file.toPath(), text);
        // Compresses the file in place: the output goes to the path plus GZipUtils.EXT, and the
        // original file is deleted, as the next assertion checks.
        GZipUtils.compress(file.getPath());
        assertFalse(file.exists());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream form writes the decompressed bytes into out, which must then equal the
        // original text.
        GZipUtils.decompress(new FileInputStream(file.getPath() + GZipUtils.EXT), out);
        assertArrayEquals(text, out.toByteArray());

        assertNull(GZipUtils.compress((byte[]) null));
        try {
            // The uncompressed text has no GZIP header, so decompress must throw an IOException
            // instead of returning data.
            GZipUtils.decompress(text);
            fail("plain bytes are not GZIP");
        } catch (java.io.IOException expected) {
        }
    }

    @Test
    public void hmacSha256IsUpperCaseHex() {
        // The expected value is 64 upper-case hex digits, one pair for each of the 32 bytes of the
        // HMAC-SHA256 output.
        assertEquals("F7BC83F430538424B13298E6AA6FB143EF4D59A14946175997479DBC2D1A3CD8",
                EncryptUtil.HMacSHA256Encrypt("The quick brown fox jumps over the lazy dog", "key"));
    }

    @Test
    public void stringToBitmapDecodesPngAndGivesNullForBadInput() {
        // The Base64 text must decode into a Bitmap one pixel wide; a null string must give null
        // instead of throwing.
        Bitmap bitmap = BitmapUtil.stringToBitmap(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        assertNotNull(bitmap);
        assertEquals(1, bitmap.getWidth());
        assertNull(BitmapUtil.stringToBitmap(null));
    }

    @Test
    public void listIsNullOrEmpty() {
        // null and an empty list both count as "null or empty"; only a list with an element
        // returns false.
        assertTrue(ListUtil.isNullOrEmpty(null));
        assertTrue(ListUtil.isNullOrEmpty(Collections.emptyList()));
        assertFalse(ListUtil.isNullOrEmpty(Arrays.asList("a")));
    }
}
