/*
 * Extracts the text of a PDF page by page with iText on a background thread, while showing
 * progress on the UI thread. The fields of the anonymous Runnable hold state shared between the
 * worker and the runnables it posts, chiefly the current ProgressDialog. An indeterminate dialog
 * covers opening the document. It is then replaced by a horizontal bar that advances once per
 * page. When all pages are done, the dialog is dismissed, a private .txt copy is written and
 * postRead receives the text. Any Exception dismisses a visible dialog and is reported.
 */
package com.misabex.speedreaderpro.lib.bookFileReading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;
import com.misabex.speedreaderpro.R;
import com.misabex.speedreaderpro.lib.bookFileReading.interfaces.BookReader;
import com.misabex.speedreaderpro.lib.bookFileReading.interfaces.PostReadingProcess;
import com.misabex.speedreaderpro.library.exceptionWorker.ExceptionSender;
import com.misabex.speedreaderpro.library.textWorker.BookInfo;
import com.misabex.speedreaderpro.library.readWrite.ReadWriteFiles;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

public class PDFBookReader implements BookReader {
    @Override
    public void readBook(@NonNull final File file, @NonNull final Activity activity, @NonNull final PostReadingProcess postReadingProcess) {

        new Thread(new Runnable() {
            // Only UI-thread posts create, replace or dismiss pd. Posts from this worker run in
            // the order they were made, so each dismiss acts on the dialog created by the post
            // before it.
            ProgressDialog pd;
            StringWriter strw;
            PdfReader pdfReader;
            PdfReaderContentParser parser;
            TextExtractionStrategy strategy;
            String allText;

            @Override
            public void run() {
                try {
                    // An unreadable file fails before any dialog is posted, so the error path
                    // finds pd null.
                    if (!file.canRead()) {
                        throw new IOException();
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd = new ProgressDialog(activity);
                            pd.setCancelable(false);
                            pd.setTitle(activity.getResources().getString(R.string.open_pdf_file_title));
                            pd.setMessage(activity.getResources().getString(R.string.book_pdf_loading));
                            pd.show();
                        }
                    });

                    pdfReader = new PdfReader(file.getAbsolutePath());
                    parser = new PdfReaderContentParser(pdfReader);
                    // Copied into a final local so the posted runnable can set the bar's maximum.
                    final int numberOfPages = pdfReader.getNumberOfPages();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();

                            pd = new ProgressDialog(activity);
                            pd.setTitle(activity.getResources().getString(R.string.open_pdf_file_title));
                            pd.setMessage(activity.getResources().getString(R.string.download_pages_text));
                            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            pd.setMax(numberOfPages);
                            // The bar stays indeterminate until the first page post switches it to
                            // determinate. With max set to the page count, a 3-page file ends at 3
                            // of 3 after three increments.
                            pd.setIndeterminate(true);
                            pd.setCancelable(false);
                            pd.show();
                        }
                    });

                    strw = new StringWriter();
                    // iText numbers pages from 1, so the loop runs 1 to n inclusive.
                    for (int i = 1; i <= pdfReader.getNumberOfPages(); i++) {
                        strategy = parser.processContent(i, new SimpleTextExtractionStrategy());
                        // Page texts are appended with no separator between pages.
                        strw.write(strategy.getResultantText());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.setIndeterminate(false);
                                pd.incrementProgressBy(1);
                            }
                        });
                    }
                    // allText is assigned before the final post, so the UI runnable reads the
                    // finished text.
                    pdfReader.close();
                    allText = strw.toString();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();

                            // Open the file
                            try {
                                ReadWriteFiles.write(activity.openFileOutput(new File(BookInfo.stripExtension(file.getName())).getName() + ".txt", Context.MODE_PRIVATE), allText);
                            } catch (IOException e) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.file_load_error), Toast.LENGTH_SHORT).show();
                                ExceptionSender.sendExceptionToDeveloper(e, activity);
                            }

                            // Called even if saving the copy failed; the user then sees the error
                            // toast and still gets the text.
                            postReadingProcess.postRead(allText);
                        }
                    });
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // pd can be null if the failure came before the first dialog post ran,
                            // or already dismissed if it came during extraction.
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            Toast.makeText(activity, activity.getResources().getString(R.string.file_load_error), Toast.LENGTH_SHORT).show();
                            ExceptionSender.sendExceptionToDeveloper(e, activity);
                        }
                    });
                }
            }
        }).start();
    }
}
