package com.misabex.speedreaderpro.library.interfaces;

import com.misabex.speedreaderpro.library.textWorker.BookInfo;

/**
 * The books list hands the chosen book through this, and Main opens it in the reader.
 */
public interface BookTransfer {
    void openBook(BookInfo name);
}
