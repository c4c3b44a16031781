/*
 * Describes stored books by name, author, saved reading position and file size. readAllBooks scans
 * the app's internal files directory, and newInstance looks up one ".txt" file by name. Both read
 * the author and position from the "authors_info" and "fileCurrentPositions" preferences, with
 * keys prefixed "author_" and "currentPosition_"; these are the same keys Text.newInstance uses.
 * Only objects built with the preference arguments can save a position, since writeNewPosition
 * edits through the stored positions preferences.
 */
package com.misabex.speedreaderpro.library.textWorker;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileFilter;

public class BookInfo{

    private String name;
    private String author="";
    private int currentPosition,pageCount;

    private SharedPreferences positions,authors;

    private SharedPreferences.Editor positionEditor;


    /**
     * Leaves positions and authors unset, so writeNewPosition cannot be used on objects built this
     * way.
     */
    public  BookInfo(String name, String author, int currentPosition,int pageCount)
    {
        this.name=name;
        this.author=author;
        this.currentPosition=currentPosition;
        setPageCount(pageCount);
    }

    public BookInfo(String name, String author, int currentPosition,int pageCount, SharedPreferences posInfo, SharedPreferences autInfo)
    {
        this.name=name;
        this.author=author;
        this.currentPosition=currentPosition;
        this.pageCount=pageCount;

        setPositions(posInfo);
        setAuthors(autInfo);
    }

    public static BookInfo[] readAllBooks(final Context context){

        File files[] = context.getFilesDir().listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Keeps regular files of at least 10 bytes whose names contain neither the package
                // name nor "com."; the length is cast to int before the comparison.
                return pathname.isFile() && !pathname.getName().contains(context.getPackageName() ) && !pathname.getName().contains("com.") && ((int)pathname.length()>=10);
            }
        });

        BookInfo res[];

        // Returns null rather than an empty array when nothing matches or when the directory
        // cannot be listed.
        if(files == null || files.length == 0){
            res = null;
        }
        else {
            res = new BookInfo[files.length];

            SharedPreferences sp = context.getSharedPreferences("fileCurrentPositions", Context.MODE_PRIVATE);
            SharedPreferences sp2 = context.getSharedPreferences("authors_info", Context.MODE_PRIVATE);

            String fileName;
            int pageCount;

            for (int i = 0; i < res.length; i++) {
                // Names are stored without their extension, so "story.txt" is keyed as "story",
                // and two files that differ only in extension share one author and position entry.
                fileName = stripExtension(files[i].getName());

                // pageCount holds the file length in bytes, not a count of pages.
                pageCount = (int) (files[i].length());

                res[i] = new BookInfo(fileName, sp2.getString("author_" + fileName, ""), sp.getInt("currentPosition_" + fileName, 0), pageCount, sp, sp2);
            }
        }
        return res;
    }

    public static BookInfo newInstance(Context context, String filename){
        SharedPreferences sp = context.getSharedPreferences("fileCurrentPositions", Context.MODE_PRIVATE);
        SharedPreferences sp2 = context.getSharedPreferences("authors_info", Context.MODE_PRIVATE);

        // A missing file gives a page count of 0 because File.length returns 0 for it. The
        // defaults are an empty author and position 0.
        return new BookInfo(filename, sp2.getString("author_" + filename, ""), sp.getInt("currentPosition_" + filename, 0), (int)(new File(context.getFilesDir(), filename+ ".txt")).length(), sp, sp2);
    }

    /**
     * Commits only the preference; the currentPosition field keeps its old value.
     */
    public void writeNewPosition(int startPos)
    {
        positionEditor = positions.edit();
        positionEditor.putInt("currentPosition_" + name, startPos);
        positionEditor.commit();
    }

    /**
     * Cuts at the last dot, so "a.b.txt" gives "a.b" and ".txt" gives an empty string.
     */
    public static String stripExtension (String str) {
        // Handle null case specially.

        if (str == null) return null;

        // Get position of last '.'.

        int pos = str.lastIndexOf(".");

        // If there wasn't any '.' just return the string as is.

        if (pos == -1) return str;

        // Otherwise return the string, up to the dot.

        return str.substring(0, pos);
    }

    //region  Get/Set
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

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public SharedPreferences getPositions() {
        return positions;
    }

    public void setPositions(SharedPreferences positions) {
        this.positions = positions;
    }

    public SharedPreferences getAuthors() {
        return authors;
    }

    public void setAuthors(SharedPreferences authors) {
        this.authors = authors;
    }
    //endregion
}
