package app.files;

import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.util.UUID;

/**
 * The client's files folder (-Djalnevel.dir, else "jalnevel" in the temp folder). It holds ANID.Data,
 * the device identifier, made once here, and the settings file of ConfigStore.
 */
public class AppPaths {
    public static String dir = new File(System.getProperty("jalnevel.dir", System.getProperty("java.io.tmpdir") + File.separator + "jalnevel")).getAbsolutePath();

    static {
        File anid = new File(dir, "ANID.Data");
        if (!anid.exists()) {
            FileUtil.writeUtf8String(UUID.randomUUID().toString(), anid);
        }
    }
}
