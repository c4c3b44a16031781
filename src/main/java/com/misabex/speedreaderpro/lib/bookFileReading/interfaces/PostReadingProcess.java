/*
 * Receives a book's full extracted text; the readers shown call it on the UI thread.
 */
package com.misabex.speedreaderpro.lib.bookFileReading.interfaces;

public interface PostReadingProcess {
    void postRead(String text);
}
