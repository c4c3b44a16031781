package com.misabex.speedreaderpro.lib.fileWorker;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Unlike ReadWriteFiles.readAnyFile, a file that can't be read throws instead of giving null.
 */
public class FileWorker {
    /**
     * The whole text of the file, in the platform default charset.
     */
    public static String readFile(String path) throws IOException {
        FileInputStream fis = new FileInputStream(path);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = fis.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString();
        } finally {
            fis.close();
        }
    }
}
