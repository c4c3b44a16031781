/*
 * Reads and writes whole text files as strings. Reading returns the file's lines, each ending in a
 * newline. Writing either pushes a string's bytes into a given stream or replaces a file's
 * contents. readAnyFile and writeAnyFile swallow IOExceptions and report failure as null or false,
 * while write throws when the text is null.
 */
package com.misabex.speedreaderpro.library.readWrite;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class ReadWriteFiles {

    /**
     * Each line is re-terminated with '\n', so a file whose last line lacks a newline gains one,
     * and CRLF endings become LF. Returns null if opening or reading fails, and the context
     * argument is not used.
     */
    public static String readAnyFile(String fullFileName, Context context) throws IOException {
        String res = null;
        try (FileInputStream fis = new FileInputStream(fullFileName)) {

            DataInputStream in = new DataInputStream(fis);
            // The charset is the default one reported by a throwaway reader on the same stream.
            BufferedReader br = new BufferedReader(new InputStreamReader(in, (new InputStreamReader(fis)).getEncoding()));

            StringBuilder text = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }

            br.close();
            in.close();
            fis.close();
            res = new String(text);
        } catch (IOException e) {

        }
        return res;
    }

    public static boolean isFileExist(Context context, String fileName) {
        // Looks only in the app's internal files directory and appends ".txt", so pass the bare
        // name.
        return (new File(context.getFilesDir(), fileName + ".txt")).exists();
    }

    /**
     * The given stream is closed in every case, including when text is null, and the bytes use the
     * platform default charset.
     */
    public static boolean write(FileOutputStream fos, String text) throws IOException {
        boolean res = false;
        try (FileOutputStream out = fos) {
            if (text == null)
                throw new IOException("Data error (null)");
            else {
                out.write(text.getBytes());
                res = true;
            }
        }
        return res;
    }

    /**
     * Any existing content is overwritten, and the method returns false instead of throwing if
     * creating or writing the file fails.
     */
    public static boolean writeAnyFile(File file, String content) {
        boolean res = false;
        try {
            // if file doesn't exists, then create it
            if (!file.exists()) {
                file.createNewFile();
            }

            FileWriter fw = new FileWriter(file);
            try (BufferedWriter bw = new BufferedWriter(fw)) {
                bw.write(content);
            }
            res = true;
        } catch (IOException e) {
        }
        return res;
    }
}
