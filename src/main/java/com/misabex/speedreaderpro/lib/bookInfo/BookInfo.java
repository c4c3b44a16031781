/*
 * Plain model of a book: name, author, word count and current reading position. Both equals and
 * hashCode use all four fields, so two instances that are equal also hash equally. toMap exports
 * only three of the four fields.
 */
package com.misabex.speedreaderpro.lib.bookInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Book info storage model
 */
public class BookInfo {
    //Book name
    private String name;
    //Book author
    private String author;
    //Book words length
    private int wordsCount;
    //Current reading position in book
    private int currentReadPosition;


    //Constructors

    public BookInfo() {
    }

    public BookInfo(String name, String author, int wordsCount, int currentReadPosition) {
        this.name = name;
        this.author = author;
        this.wordsCount = wordsCount;
        this.currentReadPosition = currentReadPosition;
    }

    //Setters and getters

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getWordsCount() {
        return wordsCount;
    }

    public void setWordsCount(int wordsCount) {
        this.wordsCount = wordsCount;
    }

    public int getCurrentReadPosition() {
        return currentReadPosition;
    }

    public void setCurrentReadPosition(int currentReadPosition) {
        this.currentReadPosition = currentReadPosition;
    }


    //Methods

    /**
     * Create the map of book properties
     */
    public Map<String, Object> toMap() {
        // The word count goes under the key "lenght" as it stands. currentReadPosition is left
        // out, so a map built here does not carry the reading position.
        HashMap<String, Object> result = new HashMap<>();
        result.put("author", author);
        result.put("lenght", wordsCount);
        result.put("name", name);

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BookInfo that = (BookInfo) o;

        // The int fields are compared first. The string fields are then compared null-safely, so
        // two null names count as equal.
        if (wordsCount != that.wordsCount) return false;
        if (currentReadPosition != that.currentReadPosition) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return author != null ? author.equals(that.author) : that.author == null;
    }

    @Override
    public int hashCode() {
        // Null strings contribute 0. For example, with name and author null, wordsCount 2 and
        // position 3, the result goes 0, 0, 2, then 31*2+3 = 65.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (author != null ? author.hashCode() : 0);
        result = 31 * result + wordsCount;
        result = 31 * result + currentReadPosition;
        return result;
    }
}
