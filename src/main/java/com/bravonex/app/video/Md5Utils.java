package com.bravonex.app.video;

import com.bravonex.baselib.util.HashAlgorithm;
import com.bravonex.baselib.util.Hasher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * MD5 checks of downloaded media files.
 */
public class Md5Utils {

    /** The file's MD5 as lower-case hex, or null when the file is missing or unreadable. */
    public static String getFileMd5(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            String md5 = Hasher.Companion.digestStream(in, HashAlgorithm.Md5.INSTANCE, 8192);
            return md5.isEmpty() ? null : md5;
        } catch (IOException e) {
            return null;
        }
    }
}
