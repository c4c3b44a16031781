/*
 * Binds an array of book records to list rows built from the platform's two-line item layout. The
 * name goes in text1 and the author in text2. getView reuses the row the list recycles, or
 * inflates a new one when none is passed.
 */
package com.misabex.speedreaderpro.library.firebaseWorker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Shows each book as a two-line row: the name on the first line, the author on the second.
 */
public class BooksInfoFirebaseListAdapter extends ArrayAdapter<BookInfo> {

    public BooksInfoFirebaseListAdapter(Context context, BookInfo[] booksInfo) {
        // text1 is the field the base class would fill from toString, but getView builds every row
        // itself.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, booksInfo);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BookInfo bookInfo = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(bookInfo.getName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(bookInfo.getAuthor());
        return row;
    }
}
