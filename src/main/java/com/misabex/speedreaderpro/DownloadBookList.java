/*
 * Lists the books stored under booksInfo in the Firebase Realtime Database, filtered by a search
 * box, and downloads a chosen book's text from Firebase Storage into the app's files directory.
 * refreshData keeps a single value listener on the list, and each update rebuilds booksInfo and a
 * fresh adapter, so positions from taps and context menus index into the latest list. A tap or the
 * context menu's download entry goes to tryWriteBook. That method asks before replacing a local
 * book with the same name and then calls writeBookToStorage, which stores the author and starts
 * the download.
 */
package com.misabex.speedreaderpro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.misabex.speedreaderpro.library.firebaseWorker.BookInfo;
import com.misabex.speedreaderpro.library.firebaseWorker.BooksInfoFirebaseListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadBookList extends AppCompatActivity {

    // Firebase instance variables
    private DatabaseReference mBooksInfoDatabaseReference;

    /**
     * Current rows, rebuilt on every database update and shortened by the context menu's delete;
     * list positions index straight into it.
     */
    private ArrayList<BookInfo> booksInfo;

    private ListView booksInfoListView;

    private ProgressBar mProgressBar;

    private EditText searchEditText;

    // the one listener on the list; each refresh replaces it, and it goes with the activity
    private ValueEventListener booksInfoListener;

    // list position the context menu was opened for
    int currentListCheckPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_book_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setVisibility(ProgressBar.VISIBLE);

        booksInfoListView = findViewById(R.id.booksInfoListView);
        searchEditText = findViewById(R.id.search_text);


        searchEditText.addTextChangedListener(new TextWatcher() {

            // Last text a query ran for. It starts null, so the first edit always queries, while
            // callbacks with unchanged text do not re-register the listener.
            String prevText;
            String nowText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nowText = searchEditText.getText().toString();
                if (!nowText.equals(prevText)) {

                    prevText = nowText;
                    // An emptied box passes "" rather than null, so it still goes through the
                    // isContainsText filter instead of the unfiltered branch.
                    refreshData(nowText);
                }

            }
        });

        // The reference must be set before the first refreshData call, which registers a listener
        // on it.
        mBooksInfoDatabaseReference = FirebaseDatabase.getInstance().getReference().child("booksInfo");
        refreshData(null);

        registerForContextMenu(booksInfoListView);
        booksInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes booksInfo, the same list the current adapter was
                // built from.
                tryWriteBook(booksInfo.get(position));
            }
        });


        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull to refresh drops the search filter and lists every book, even if
                        // search text is still in the box. The spinner stops at once rather than
                        // when the data arrives.
                        refreshData(null);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

    }

    /**
     * Removes the previous listener before adding a new one, so only the latest search text drives
     * the list. Firebase calls onDataChange once with the current data and again on each change,
     * and each call reapplies the captured searchText. For example, typing "ab" then "abc" leaves
     * one listener that filters by "abc".
     */
    private void refreshData(final String searchText) {
        if (booksInfoListener != null)
            mBooksInfoDatabaseReference.removeEventListener(booksInfoListener);
        booksInfoListener = mBooksInfoDatabaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The first delivery hides the loading spinner that has been visible since
                // onCreate.
                mProgressBar.setVisibility(ProgressBar.INVISIBLE);
                booksInfo = new ArrayList<>();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    // Each child is mapped onto the firebaseWorker BookInfo; when a search text is
                    // set, only books whose isContainsText accepts it are kept.
                    BookInfo bookInfo = data.getValue(BookInfo.class);
                    if (searchText != null) {
                        if (bookInfo.isContainsText(searchText)) {
                            booksInfo.add(bookInfo);
                        }
                    } else
                        booksInfo.add(bookInfo);
                }

                BooksInfoFirebaseListAdapter booksInfoFirebaseListAdapter = new BooksInfoFirebaseListAdapter(DownloadBookList.this,
                        booksInfo.toArray(new BookInfo[booksInfo.size()]));
                booksInfoListView.setAdapter(booksInfoFirebaseListAdapter);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                // On a cancelled read only a toast is shown, and the list keeps whatever it last
                // displayed.
                Toast.makeText(DownloadBookList.this, R.string.db_connect_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so database updates stop reaching this activity's views once it is
        // gone.
        mBooksInfoDatabaseReference.removeEventListener(booksInfoListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen directly, with no confirmation dialog.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.booksInfoListView) {
            // Group 1 holds download (id 1) and delete (id 2); onContextItemSelected dispatches on
            // these same ids.
            menu.add(1, 1, 0, R.string.download);
            menu.add(1, 2, 0, R.string.delete);
            // The position is saved here because onContextItemSelected receives only the MenuItem.
            currentListCheckPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getGroupId()) {
            case 1: {
                switch (item.getItemId()) {
                    case 1: {
                        tryWriteBook(booksInfo.get(currentListCheckPosition));
                        return super.onContextItemSelected(item);
                    }
                    case 2: {
                        // Delete removes the row from the in-memory list only and rebuilds the
                        // adapter. Nothing is removed from the database here, and any later
                        // onDataChange rebuilds the list from the snapshot.
                        booksInfo.remove(currentListCheckPosition);

                        //refresh adapter
                        BooksInfoFirebaseListAdapter booksInfoFirebaseListAdapter = new BooksInfoFirebaseListAdapter(this,
                                booksInfo.toArray(new BookInfo[booksInfo.size()]));
                        booksInfoListView.setAdapter(booksInfoFirebaseListAdapter);
                        return super.onContextItemSelected(item);
                    }

                }
                break;
            }
        }


        return super.onContextItemSelected(item);
    }

    /**
     * Compares the remote book's name by exact string equality with every local book, read through
     * the textWorker BookInfo. On a match it shows a replace dialog and returns, so the download
     * runs only if the user answers yes. With no match it downloads at once.
     */
    private void tryWriteBook(final BookInfo bookInfo) {
        com.misabex.speedreaderpro.library.textWorker.BookInfo[] localBooks = com.misabex.speedreaderpro.library.textWorker.BookInfo.readAllBooks(getBaseContext());
        for (com.misabex.speedreaderpro.library.textWorker.BookInfo bi : localBooks) {
            if (bi.getName().equals(bookInfo.getName())) {

                AlertDialog.Builder ad1 = new AlertDialog.Builder(DownloadBookList.this);
                ad1.setMessage(R.string.book_now_exist);
                ad1.setTitle(R.string.replace_book_dialog);
                ad1.setCancelable(false);

                ad1.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                ad1.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        writeBookToStorage(bookInfo);
                    }
                });
                AlertDialog alert = ad1.create();
                alert.show();
                return;
            }
        }
        writeBookToStorage(bookInfo);
    }

    private void writeBookToStorage(BookInfo bookInfo) {
        mProgressBar.setVisibility(ProgressBar.VISIBLE);
        Toast.makeText(DownloadBookList.this, getString(R.string.download) + " : " + bookInfo.getName(), Toast.LENGTH_SHORT).show();
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // Books sit under books/ in a fixed bucket, each object named after the book plus .txt,
        // the same name used for the local file.
        StorageReference storageRef = storage.getReferenceFromUrl("gs://books-bucket.example");
        StorageReference booksRef = storageRef.child("books");
        try {
            File filesDir = getBaseContext().getFilesDir();
            File bookFile = new File(filesDir, bookInfo.getName() + ".txt");
            // Names that resolve outside the files directory, such as one starting with "../", are
            // refused before anything is stored.
            if (!isInsideDirectory(filesDir, bookFile)) {
                Toast.makeText(DownloadBookList.this, R.string.download_error, Toast.LENGTH_SHORT).show();
                mProgressBar.setVisibility(ProgressBar.INVISIBLE);
                return;
            }
            // The author is recorded before the download begins, under the same "author_" + name
            // key as CreateNewFile, so it stays stored even if the download fails.
            SharedPreferences authors = getBaseContext().getSharedPreferences("authors_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = authors.edit();
            editor.putString("author_" + bookInfo.getName(),
                    bookInfo.getAuthor());
            editor.commit();
            // getFile returns a task at once and writes the file asynchronously; the listeners
            // only report the outcome with a toast.
            booksRef.child(bookInfo.getName() + ".txt").getFile(bookFile).
                    addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            Toast.makeText(DownloadBookList.this, R.string.successful_download, Toast.LENGTH_SHORT).show();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Toast.makeText(DownloadBookList.this, R.string.download_error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ex) {
            // Catches the IOException from canonical path resolution and any other error raised
            // while starting the download, and shows its text.
            Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        }
        // Hides the spinner as soon as the download has been started, not when it completes.
        mProgressBar.setVisibility(ProgressBar.INVISIBLE);
    }

    /**
     * Resolves both paths canonically, which removes ".." parts and follows symlinks, then checks
     * that the file's path starts with the directory's path plus a separator. With dir /d/files,
     * the file /d/files/a.txt passes, /d/filesX/a.txt fails because of the separator, and /d/files
     * itself fails.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }
}
