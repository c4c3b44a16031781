/*
 * Loads a book's text from the app's internal files directory as a word array with a saved
 * position, then hands out words one at a time around that position. newInstance reads the ".txt"
 * file, collapses each run of whitespace to a single space and splits on it. It restores the
 * position and author from the same preferences keys BookInfo uses. getSpannable picks the
 * previous, current or next word and cuts it into three pieces, which it passes to Word in order.
 */
package com.misabex.speedreaderpro.library.textWorker;

import android.content.Context;

import com.misabex.speedreaderpro.library.readWrite.ReadWriteFiles;

import java.io.File;

public class Text {
    public static final int GET_WORD_TYPE_PREV = 1, GET_WORD_TYPE_NOW = 2, GET_WORD_TYPE_NEXT = 3;

    private String fileName;
    private String author = "";
    private String[] words;
    private volatile int currentPosition;

    //region Constructors
    public Text(String fileName, String[] words, int currentPosition, String author) {
        setFileName(fileName);
        setWords(words);
        setCurrentPosition(currentPosition);
        setAuthor(author);
    }

    public static Text newInstance(Context context, String fileName) {
        Text res;

        try {
            // A failed read makes readAnyFile return null, and the trim call then throws; the
            // catch below turns that into a null result. An empty file yields a single empty word.
            String[] words = ReadWriteFiles.readAnyFile((new File(context.getFilesDir(), fileName + ".txt")).getAbsolutePath(), context).trim().replaceAll("\\s+", " ").split(" ");

            int currentPosition;
            currentPosition = (context.getSharedPreferences("fileCurrentPositions", Context.MODE_PRIVATE)).getInt("currentPosition_" + fileName, 0);

            String author = (context.getSharedPreferences("authors_info", Context.MODE_PRIVATE)).getString("author_" + fileName, "");

            res = new Text(fileName, words, currentPosition, author);
        } catch (Exception e) {
            e.printStackTrace();
            res = null;
        }
        return res;
    }
    //endregion

    //region Get/Set
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String[] getWords() {
        return words;
    }

    public void setWords(String[] words) {
        this.words = words;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
    //endregion

    //region Work with Span
    public Word getSpannable(int getType) {
        String word = null;
        switch (getType) {
            case GET_WORD_TYPE_PREV:
                word = getPrevWord();
                break;
            case GET_WORD_TYPE_NOW:
                word = getNowWord();
                break;
            case GET_WORD_TYPE_NEXT:
                word = getNextWord();
                break;
        }
        // An unknown type, or a position with no word to return, leaves word null and returns
        // null.
        if (word == null) return null;
        // The middle piece is one character chosen by length: none for 0, the only one for 1, the
        // 2nd for 2 to 5, the 3rd for 6 to 9 and the 4th from 10 up. For example, "reading" splits
        // into "re", "a", "ding".
        return (word.length() == 0) ? new Word("", "", ""
        ) : (word.length() == 1) ? new Word("", word, ""
        ) : (word.length() > 1 && word.length() < 6) ? new Word(word.substring(0, 1), word.substring(1, 2), (word.length() > 2) ? word.substring(2) : ""
        ) : (word.length() > 5 && word.length() < 10) ? new Word(word.substring(0, 2), word.substring(2, 3), word.substring(3)
        ) : new Word(word.substring(0, 3), word.substring(3, 4), word.substring(4));
    }

    /**
     * Returns the word at the position and then advances past it, so the next getNowWord call
     * returns the word after it. Once the end is reached it returns null.
     */
    public String getNextWord() {
        String res = null;
        if (currentPosition < words.length) {
            res = words[currentPosition++];
        }
        return res;
    }

    /**
     * Reads without moving the position; right after getNextWord this is the word just returned.
     */
    public String getPrevWord() {
        String res = null;
        if (currentPosition > 0)
            res = words[currentPosition - 1];
        return res;
    }

    public String getNowWord() {
        String res = null;
        if (currentPosition >= 0 && currentPosition < words.length)
            res = words[currentPosition];
        return res;
    }
    //endregion
}
