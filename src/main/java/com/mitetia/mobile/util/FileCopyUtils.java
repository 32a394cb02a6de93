/*
 * Reads a Reader to the end into a String through hutool's IoUtil.
 */
package com.mitetia.mobile.util;

import java.io.Reader;

import cn.hutool.core.io.IoUtil;

public class FileCopyUtils {
    /**
     * 读出全部内容并关闭 Reader
     */
    public static String copyToString(Reader in) {
        return IoUtil.read(in);
    }
}
