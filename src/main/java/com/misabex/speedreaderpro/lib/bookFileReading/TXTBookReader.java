/*
 * Loads a plain-text book through FileWorker.readFile on a background thread. On the UI thread it
 * then writes a private .txt copy, shows a success toast and passes the text to postRead. If the
 * read fails, only an error toast and an ExceptionSender report follow, with no callback.
 */
package com.misabex.speedreaderpro.lib.bookFileReading;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.misabex.speedreaderpro.R;
import com.misabex.speedreaderpro.lib.bookFileReading.interfaces.BookReader;
import com.misabex.speedreaderpro.lib.bookFileReading.interfaces.PostReadingProcess;
import com.misabex.speedreaderpro.lib.fileWorker.FileWorker;
import com.misabex.speedreaderpro.library.exceptionWorker.ExceptionSender;
import com.misabex.speedreaderpro.library.textWorker.BookInfo;
import com.misabex.speedreaderpro.library.readWrite.ReadWriteFiles;

import java.io.File;
import java.io.IOException;

public class TXTBookReader implements BookReader {
    @Override
    public void readBook(@NonNull final File file, @NonNull final Activity activity, @NonNull final PostReadingProcess postReadingProcess) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String text = FileWorker.readFile(file.getAbsolutePath());

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Open the file
                            try {
                                ReadWriteFiles.write(activity.openFileOutput(new File(BookInfo.stripExtension(file.getName())).getName() + ".txt", Context.MODE_PRIVATE), text);
                                // Shown only when the write returned without throwing.
                                Toast.makeText(activity, R.string.books_create_success, Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.file_load_error), Toast.LENGTH_SHORT).show();
                                ExceptionSender.sendExceptionToDeveloper(e, activity);
                            }

                            // Runs even after a failed copy, but is skipped if the read itself
                            // failed.
                            postReadingProcess.postRead(text);
                        }
                    });
                } catch (IOException e) {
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
