/*
 * Picks a reader from the file name's case-sensitive suffix (.pdf, .txt or .fb2) and starts it.
 * Any other name only shows a toast, and postRead is never called.
 */
package com.misabex.speedreaderpro.lib.bookFileReading;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.misabex.speedreaderpro.lib.bookFileReading.interfaces.PostReadingProcess;

import java.io.File;

public class ReadAnyBook {
    public void readBook(@NonNull File file, @NonNull Activity activity, @NonNull PostReadingProcess postReadingProcess) {
        // The checks are case-sensitive, so "BOOK.PDF" falls through to the toast.
        if (file.getName().endsWith(".pdf")) {
            new PDFBookReader().readBook(file, activity, postReadingProcess);
        } else if (file.getName().endsWith(".txt")) {
            new TXTBookReader().readBook(file, activity, postReadingProcess);
        } else if (file.getName().endsWith(".fb2")) {
            new FB2BookReader().readBook(file, activity, postReadingProcess);
        } else Toast.makeText(activity, "Please, choose the PDF, TXT or FB2 file !", Toast.LENGTH_SHORT).show();
    }
}
