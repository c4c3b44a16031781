/*
 * Reads an FB2 book on a background thread in two passes and hands its text to a callback. The
 * first pass decodes lines with the platform default charset only to find the XML encoding
 * attribute. The second pass reopens the file with that charset and joins its lines. On the UI
 * thread the text is then saved as a private .txt copy and passed to postRead. Any IOException
 * from either pass is reported on the UI thread with a toast and ExceptionSender, and postRead is
 * not called.
 */
package com.misabex.speedreaderpro.lib.bookFileReading;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.misabex.speedreaderpro.R;
import com.misabex.speedreaderpro.lib.bookFileReading.interfaces.BookReader;
import com.misabex.speedreaderpro.lib.bookFileReading.interfaces.PostReadingProcess;
import com.misabex.speedreaderpro.library.exceptionWorker.ExceptionSender;
import com.misabex.speedreaderpro.library.textWorker.BookInfo;
import com.misabex.speedreaderpro.library.readWrite.ReadWriteFiles;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FB2BookReader implements BookReader {
    @Override
    public void readBook(@NonNull final File file, @NonNull final Activity activity, @NonNull final PostReadingProcess postReadingProcess) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileInputStream fstream = new FileInputStream(file.getAbsolutePath());
                    // Get the object of DataInputStream
                    DataInputStream in = new DataInputStream(fstream);
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    String strLine;
                    String charset = null;
                    //Read File Line By Line
                    while ((strLine = br.readLine()) != null) {
                        // The cheap contains test runs first, so the regex is compiled only for
                        // candidate lines. The first line that matches wins and the loop breaks;
                        // for example, encoding="windows-1251" in the XML declaration yields the
                        // charset name windows-1251.
                        if (strLine.contains("encoding=\"")) {
                            // The lazy group stops at the first closing quote, so any attributes
                            // after encoding on the same line stay out of the captured name.
                            Pattern p = Pattern.compile("encoding=\"(.*?)\"");
                            Matcher m = p.matcher(strLine);
                            if (m.find()) {
                                charset = m.group(1);
                                break;
                            }
                        }
                    }
                    br.close();
                    in.close();
                    fstream.close();

                    // A file with no readable encoding declaration is rejected through the catch
                    // below rather than decoded with a guessed charset.
                    if (charset == null) {
                        throw new IOException("Charset not found. Last line : " + (strLine != null ? strLine : ""));
                    } else {
                        fstream = new FileInputStream(file.getAbsolutePath());
                        // Get the object of DataInputStream
                        in = new DataInputStream(fstream);
                        // An unknown charset name makes the InputStreamReader constructor throw
                        // UnsupportedEncodingException, which is an IOException, so it ends in the
                        // same error report.
                        br = new BufferedReader(new InputStreamReader(in, charset));
                        StringBuilder result = new StringBuilder();
                        //Read File Line By Line
                        while ((strLine = br.readLine()) != null) {
                            // Lines are joined with no separator, so line breaks vanish and the
                            // last word of one line runs into the first word of the next unless a
                            // space separates them.
                            result.append(strLine);
                        }
                        br.close();
                        in.close();
                        fstream.close();

                        final String content = result.toString();

                        // Saving the copy and calling back both happen on the UI thread, so
                        // postRead implementations may touch views directly.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Open the file
                                try {
                                    // The copy is named after the result of
                                    // BookInfo.stripExtension, cut to its last path segment,
                                    // with ".txt" added. It goes to app-private storage, and
                                    // MODE_PRIVATE replaces any existing file with that name.
                                    ReadWriteFiles.write(activity.openFileOutput(new File(BookInfo.stripExtension(file.getName())).getName() + ".txt", Context.MODE_PRIVATE), content);
                                } catch (IOException e) {
                                    Toast.makeText(activity, activity.getResources().getString(R.string.file_load_error), Toast.LENGTH_SHORT).show();
                                    ExceptionSender.sendExceptionToDeveloper(e, activity);
                                }

                                // This runs even after a failed copy, so the reader still gets the
                                // text, shown after the error toast.
                                postReadingProcess.postRead(content);
                            }
                        });
                    }
                } catch (IOException e) {
                    // The exception is captured by the UI runnable, so the toast and the report
                    // happen on the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getResources().getString(R.string.file_load_error), Toast.LENGTH_SHORT).show();
                            ExceptionSender.sendExceptionToDeveloper(e, activity);
                        }
                    });
                }
            }
        }).start();
    }
}
