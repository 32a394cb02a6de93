/*
 * GZIP-compresses and decompresses data held in byte arrays, streams or files. Every byte-array
 * and file overload funnels into compress(InputStream, OutputStream) or decompress(InputStream,
 * OutputStream), which copy data in 1024-byte chunks. The file variants write the result beside
 * the source as its path plus ".gz" and, unless told otherwise, delete the source afterwards. The
 * byte-array compress catches exceptions and returns null, while decompress lets them reach the
 * caller.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP压缩
 */
public class GZipUtils {

  /**
   * The values "1" and "0" match ConstUtil.DATAGRAM_COMPRESSED and DATAGRAM_NOT_COMPRESSED.
   */
  public static final String zip = "1";

  public static final String unzip = "0";

  public static final String EXT = ".gz";

  public static final int BUFFER = 1024;

  public static byte[] compress(byte[] bytes) {
      byte[] dest = null;
      try {
          ByteArrayInputStream in = new ByteArrayInputStream(bytes);
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          // The array is taken only after the stream overload has closed the GZIP stream, which
          // writes the trailer, so the bytes form a complete GZIP member.
          compress(in, out);
          dest = out.toByteArray();
          out.flush();
          out.close();
          in.close();
      } catch (Exception e) {
          e.printStackTrace();
      }
      return dest;
  }

  public static void compress(File file) throws Exception {
      // The one-argument form deletes the source file once the .gz file has been written.
      compress(file, true);
  }

  // 压缩结果写入同目录下的 原文件名 + ".gz"，delete为true时删除原文件
  public static void compress(File file, boolean delete) throws Exception {
      try (FileInputStream in = new FileInputStream(file);
           FileOutputStream out = new FileOutputStream(file.getPath() + EXT)) {
          compress(in, out);
          in.close();
          out.flush();
          out.close();
      }
      // This runs only after the try block completes, so if compression throws, the source file is
      // kept.
      if (delete) file.delete();
  }

  public static void compress(InputStream in, OutputStream out) throws Exception {
      // Wrapping out writes the GZIP header at once, and closing the wrapper at the end also
      // closes out, so callers cannot keep writing to their stream afterwards.
      GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out);
      byte[] data = new byte[BUFFER];
      int n = 0;
      // read returns -1 only at the end of the input; a short read writes just its n bytes, so
      // partial chunks are handled.
      while ((n = in.read(data, 0, BUFFER)) != -1) {
          gzipOutputStream.write(data, 0, n);
      }
      // 当GZIPOutputStream调用close()方法时，会自动调用finish()方法，无需手动结束GZIP stream
      gzipOutputStream.finish();
      gzipOutputStream.flush();
      gzipOutputStream.close();
  }

  /**
   * 文件压缩
   * @param path 目标文件
   * @throws Exception
   */
  public static void compress(String path) throws Exception {
      compress(path, true);
  }

  /**
   * 文件压缩
   * @param path 目标文件
   * @param delete 是否删除原始文件
   * @throws Exception
   */
  public static void compress(String path, boolean delete) throws Exception {
      File file = new File(path);
      compress(file, delete);
  }

  /**
   * GZIP解压
   * @param bytes 压缩的字节数组
   * @return 解压后的字节数组
   * @throws Exception
   */
  public static byte[] decompress(byte[] bytes) throws Exception {
      ByteArrayInputStream in = new ByteArrayInputStream(bytes);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      decompress(in, out);
      byte[] dest = out.toByteArray();
      out.flush();
      out.close();
      in.close();
      return dest;
  }

  /**
   * GZIP解压
   * @param in 压缩的输入流对象
   * @param out 解压的输出流对象
   * @throws Exception
   */
  public static void decompress(InputStream in, OutputStream out)
          throws Exception {
      // The constructor reads the GZIP header, so input without one throws a ZipException here
      // before anything is written to out.
      GZIPInputStream gzipInputStream = new GZIPInputStream(in);
      byte[] data = new byte[BUFFER];
      int n = 0;
      while ((n = gzipInputStream.read(data, 0, BUFFER)) != -1) {
          out.write(data, 0, n);
      }
      // Closing the GZIP stream also closes in, but out is left open for the caller to collect or
      // close.
      gzipInputStream.close();
  }

}
