package com.misabex.speedreaderpro.library.firebaseWorker;

/**
 * A book record read from "booksInfo", as lib.bookInfo.BookInfo.toMap writes it.
 */
public class BookInfo extends com.misabex.speedreaderpro.lib.bookInfo.BookInfo {

    /**
     * True when the text is found in the name or the author, ignoring case.
     */
    public boolean isContainsText(String text) {
        String lowerText = text.toLowerCase();
        return (getName() != null && getName().toLowerCase().contains(lowerText))
                || (getAuthor() != null && getAuthor().toLowerCase().contains(lowerText));
    }
}
